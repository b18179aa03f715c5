/*
 * Reads the stored JSON object back into a Bundle: integral numbers become longs, other numbers
 * become doubles and any other value becomes its string.
 */
package analytics;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** A Bundle kept in the measurement preferences as a JSON object of strings and numbers. */
public final class BundlePref {
    public final SharedPreferences preferences;
    public final String key;

    public BundlePref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public Bundle bundle() {
        Bundle bundle = new Bundle();
        try {
            // An unset key reads as "{}", which gives an empty bundle.
            JSONObject stored = new JSONObject(preferences.getString(key, "{}"));
            for (Iterator<String> names = stored.keys(); names.hasNext();) {
                String name = names.next();
                Object value = stored.get(name);
                // Example: {"a":3,"b":1.5,"c":true} gives a=3L, b=1.5 and c="true".
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(name, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(name, ((Number) value).doubleValue());
                } else {
                    bundle.putString(name, value.toString());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON also drops any keys already copied, so a partly read object is never
            // returned.
            bundle.clear();
        }
        return bundle;
    }
}
