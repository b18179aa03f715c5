/*
 * Wraps one key of a SharedPreferences instance as a nullable string.
 */
package analytics;

import android.content.SharedPreferences;

/** A string kept in the measurement preferences, null while unset. */
public final class StringPref {
    public final SharedPreferences preferences;
    public final String key;

    public StringPref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        // A key that holds a non-string value makes getString throw ClassCastException.
        return preferences.getString(key, null);
    }

    /** Writes the value; null removes it. */
    public void set(String value) {
        // Written with apply(), so the change is visible at once and reaches disk later.
        preferences.edit().putString(key, value).apply();
    }
}
