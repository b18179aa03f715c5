/*
 * Reads and writes one long under its key; set() uses apply(), so reads in this process see the
 * new value before it reaches disk.
 */
package analytics;

import android.content.SharedPreferences;

/** A long kept in the measurement preferences, 0 while unset. */
public final class LongPref {
    public final SharedPreferences preferences;
    public final String key;

    public LongPref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long get() {
        return preferences.getLong(key, 0L);
    }

    public void set(long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
