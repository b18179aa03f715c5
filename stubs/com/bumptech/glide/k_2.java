// Stand-in for the library class that the code names com.bumptech.glide.k_2: a string kept in SharedPreferences.
package com.bumptech.glide;

import android.content.SharedPreferences;

public final class k_2 {
    public final SharedPreferences preferences;
    public final String key;

    public k_2(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String f() {
        return preferences.getString(key, null);
    }

    /** Writes the value; null removes it. */
    public void g(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
