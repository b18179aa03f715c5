/*
 * The switches read through MeasurementConfig.isEnabled; the trigger API and manifest consent
 * defaults start on, and strict ordering starts off.
 */
package analytics;

public final class Flags {
    public static final Flag triggerApi = new Flag("measurement.trigger_api", true);
    public static final Flag manifestConsentDefaults = new Flag("measurement.manifest_consent_defaults", true);
    /** On: a consent from the same source as the stored one no longer replaces it. */
    public static final Flag strictConsentOrdering = new Flag("measurement.strict_consent_ordering", false);
}
