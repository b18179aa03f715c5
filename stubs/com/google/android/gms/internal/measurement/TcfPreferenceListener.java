// Stand-in for the measurement library's TCF preference listener: a change to a TCF key schedules the consent refresh.
package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

import analytics.EventApi;

public final class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final EventApi eventApi;

    public TcfPreferenceListener(EventApi eventApi, int kind) {
        this.eventApi = eventApi;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("IABTCF_")) {
            eventApi.tcfRefresher.schedule(500L);
        }
    }
}
