/*
 * Keeps measurement state in the app-private SharedPreferences file measurement_prefs. onInit
 * opens that file and builds one typed wrapper per key over the same instance, so the wrapper
 * fields and the direct key reads below all see one store. Consent, session timing and per-source
 * trigger times are read and written by raw key instead. Every field stays null until onInit has
 * run, and ServiceClient and StorageConsentHelper rely on that order.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.util.Map;

/** The measurement preferences, opened in onInit(). */
public final class MeasurementPrefs extends ApiComponent {
    private static final String TRIGGER_TIME = "trigger_time_";
    public SharedPreferences preferences;
    public LongPref firstOpenTime;
    public LongPref sessionId;
    public StringPref appInstanceId;
    public StringPref featureRollouts;
    public StringPref consentDiff;
    public StringPref npaSetting;
    public BooleanPref startupDone;
    public BundlePref defaultEventParams;

    public MeasurementPrefs(ServiceProvider core) {
        super(core);
    }

    @Override
    public void onInit() {
        preferences = context().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
        firstOpenTime = new LongPref(preferences, "first_open_time");
        sessionId = new LongPref(preferences, "session_id");
        appInstanceId = new StringPref(preferences, "app_instance_id");
        featureRollouts = new StringPref(preferences, "feature_rollouts");
        consentDiff = new StringPref(preferences, "consent_diff");
        npaSetting = new StringPref(preferences, "allow_personalized_ads");
        startupDone = new BooleanPref(preferences, "startup_done");
        defaultEventParams = new BundlePref(preferences, "default_event_parameters");
    }

    public SharedPreferences sharedPreferences() {
        return preferences;
    }

    /** The app's default preferences, where TCF consent strings are kept. */
    public SharedPreferences defaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** The stored consent; with none stored, nothing set at source 100, which any source outranks. */
    public ConsentSettings consentState() {
        return ConsentSettings.parse(preferences.getString("consent_settings", ""),
                preferences.getInt("consent_source", 100));
    }

    public boolean canOverride(int source) {
        // Reads the stored consent afresh on each call and passes the candidate source first and
        // the stored source second.
        return ConsentSettings.hasPrecedence(source, consentState().source);
    }

    public void setDeferredCollection(boolean deferred) {
        // apply() makes the value visible to readers at once and writes the file in the
        // background, so a failed disk write is not reported here.
        preferences.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** Whether the session last active at last_pause_time has outlived session_timeout (30 minutes unset). */
    public boolean isSessionExpired(long now) {
        // Example: a last pause at 1,000,000 and now at 2,900,000 gives a gap of 1,900,000, which
        // is above the 1,800,000 default, so the session is expired. With no pause stored, 0 is
        // used. A gap exactly equal to the timeout does not count as expired.
        return now - preferences.getLong("last_pause_time", 0L) > preferences.getLong("session_timeout", 1800000L);
    }

    /** The time of the last trigger taken, by source. */
    public SparseArray<Long> lastTriggerTimes() {
        SparseArray<Long> times = new SparseArray<>();
        // Each matching key is expected to be the prefix plus an int source and to hold a long, as
        // setLastTriggerTime writes them; trigger_time_3 becomes entry 3.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(TRIGGER_TIME)) {
                times.put(Integer.parseInt(entry.getKey().substring(TRIGGER_TIME.length())), (Long) entry.getValue());
            }
        }
        return times;
    }

    public void setLastTriggerTime(int source, long timestamp) {
        preferences.edit().putLong(TRIGGER_TIME + source, timestamp).apply();
    }
}
