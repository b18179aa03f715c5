/*
 * Writes one boolean under its key; apply() commits asynchronously, so the call returns before the
 * write reaches disk, but later reads in this process already see it.
 */
package analytics;

import android.content.SharedPreferences;

/** A flag kept in the measurement preferences. */
public final class BooleanPref {
    public final SharedPreferences preferences;
    public final String key;

    public BooleanPref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public void update(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
