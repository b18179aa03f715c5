/*
 * Applies app-side changes on the worker thread; each method first asserts that it runs there.
 * Consent and DMA consent pass a precedence check against the stored setting and are then written
 * to the measurement preferences; ordinary consent is also merged over the stored value and made
 * current. The collection switch is persisted when asked, and then it either disconnects the
 * service client or connects it. Pending triggers collect in a list that flushTriggers() empties
 * after recording each trigger's time for its source.
 */
package analytics;

import android.content.SharedPreferences;

import com.google.android.gms.internal.measurement.TcfPreferenceListener;

import java.util.ArrayList;
import java.util.List;

import hooks.EventHook;
import session.SessionController;
import util.StorageConsentHelper;

/** The app-facing side of measurement: consent, user properties, collection and triggers. */
public final class EventApi extends ApiComponent {
    public TcfPreferenceListener tcfListener;
    public TcfRefresher tcfRefresher;
    public final StorageConsentHelper consentHelper;
    public volatile EventHook eventHook;
    public volatile ConsentSettings consent;
    public volatile String cachedInstanceId;
    /**
     * Not synchronized; flushTriggers() reads and clears it on the worker, and pendingTriggers()
     * hands out this same list.
     */
    private final List<TriggerUri> pendingTriggers = new ArrayList<>();
    private final SessionController session;

    public EventApi(ServiceProvider core) {
        super(core);
        consentHelper = new StorageConsentHelper(core);
        session = new SessionController(core);
    }

    public SessionController session() {
        return session;
    }

    public List<TriggerUri> pendingTriggers() {
        return pendingTriggers;
    }

    /** Stores the consent over the stored one when its source outranks it, and makes it current. */
    public void applyConsent(ConsentSettings settings, long time, boolean strict) {
        assertOnWorker();
        ConsentSettings stored = prefs().consentState();
        // Example: with strict off, a source of 20 goes on over a stored 30 or a stored 20, while
        // 40 is logged and dropped.
        if (!outranks(settings.source, stored.source, strict)) {
            return;
        }
        // Merging keeps the stored values for types that this setting leaves unset, so a partial
        // update never clears the other type.
        ConsentSettings merged = settings.mergedOver(stored);
        // The values and the source are written in one edit, so the stored pair is committed
        // together.
        prefs().preferences.edit().putString("consent_settings", merged.serialized())
                .putInt("consent_source", merged.source).apply();
        log().verbose.messageWithBoth(merged.serialized(), time, "Setting consent, at");
        setConsentState(merged);
    }

    public void setConsentState(ConsentSettings settings) {
        consent = settings;
    }

    public void applyDmaConsent(DmaConsent proposed, boolean strict) {
        assertOnWorker();
        DmaConsent stored = DmaConsent.parse(prefs().preferences.getString("dma_consent_settings", null));
        if (!outranks(proposed.source, stored.source, strict)) {
            return;
        }
        // Unlike applyConsent, the DMA value replaces the stored one whole and leaves the current
        // consent unchanged.
        prefs().preferences.edit().putString("dma_consent_settings", proposed.serialized).apply();
        log().verbose.messageWith(proposed, "Setting DMA consent");
    }

    /** Under strict ordering a source must outrank the stored one; otherwise an equal one does too. */
    private boolean outranks(int proposed, int stored, boolean strict) {
        // Example: a proposed 30 against a stored 30 is accepted only when strict is false.
        if (strict ? proposed < stored : ConsentSettings.hasPrecedence(proposed, stored)) {
            return true;
        }
        log().info.messageWith(proposed, "Lower precedence consent source ignored, proposed source");
        return false;
    }

    /** Only allow_personalized_ads is kept, as the stored personalization setting. */
    public void setUserProperty(String origin, String name, String value, boolean fromApp) {
        assertOnWorker();
        log().verbose.messageWithBoth(name, value, "Setting user property from " + origin);
        // Any other property name is only logged here.
        if ("allow_personalized_ads".equals(name)) {
            prefs().npaSetting.set(value);
        }
    }

    /** Applies the TCF consent string: purpose 1, storing and reading on a device, rules ad storage. */
    public void startTcf() {
        assertOnWorker();
        String purposes = prefs().defaultSharedPreferences().getString("IABTCF_PurposeConsents", null);
        // Without a TCF string nothing changes; otherwise a string whose first purpose digit is 1
        // grants ad storage and any other string denies it, leaving analytics storage unset.
        if (purposes != null) {
            // Not strict, so a stored setting from the same source is replaced.
            applyConsent(new ConsentSettings(purposes.startsWith("1"), null, 90), System.currentTimeMillis(), false);
        }
    }

    public void setCachedInstanceId(String instanceId) {
        cachedInstanceId = instanceId;
    }

    /** Collection runs while the service client is connected. */
    public void startCollection() {
        assertOnWorker();
        log().verbose.message("Starting data collection");
        serviceClient().connect();
    }

    /** null clears the stored switch back to its default, on. */
    public void setCollectionEnabled(Boolean enabled, boolean persist) {
        assertOnWorker();
        // Without persist, only the connection changes and the stored switch stays as it was.
        if (persist) {
            SharedPreferences.Editor editor = prefs().preferences.edit();
            (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled))
                    .apply();
        }
        // Only an explicit false disconnects; null and true both start collection.
        if (Boolean.FALSE.equals(enabled)) {
            serviceClient().disconnect();
        } else {
            startCollection();
        }
    }

    /** Takes the pending triggers: each one's time becomes the last taken from its source. */
    public void flushTriggers() {
        assertOnWorker();
        for (TriggerUri trigger : pendingTriggers) {
            log().verbose.messageWithBoth(trigger.source, trigger.timestamp, "Trigger taken, source and time");
            // Each trigger overwrites its source's last time, so when one source has several
            // pending triggers the last one in the list wins.
            prefs().setLastTriggerTime(trigger.source, trigger.timestamp);
        }
        // Cleared after the loop rather than during it, so the list is not modified while it is
        // being iterated.
        pendingTriggers.clear();
    }
}
