/*
 * Answers two questions about consent from the measurement preferences, which it reaches through
 * its owner.
 */
package util;

import analytics.AnalyticsCore;
import analytics.ConsentType;
import analytics.MeasurementPrefs;
import analytics.ServiceProvider;

/** Judges the stored consent diff. */
public final class StorageConsentHelper {
    public final ServiceProvider owner;

    public StorageConsentHelper(ServiceProvider owner) {
        this.owner = owner;
    }

    /** A diff is stored to judge. */
    public boolean isSupported() {
        String diff = prefs().consentDiff.get();
        // Both null and empty count as no diff.
        return diff != null && !diff.isEmpty();
    }

    /** The diff is stale once analytics storage is denied. */
    public boolean needsReset() {
        return !prefs().consentState().isGranted(ConsentType.ANALYTICS_STORAGE);
    }

    private MeasurementPrefs prefs() {
        // The owner must be an AnalyticsCore, or this cast throws ClassCastException.
        return ((AnalyticsCore) owner).prefs;
    }
}
