/*
 * Pairs a meta-data key with the value that MeasurementConfig.isEnabled returns when the manifest
 * leaves the key unset.
 */
package analytics;

/** A feature switch that the manifest meta-data may set under its key. */
public final class Flag {
    public final String key;
    public final boolean defaultValue;

    public Flag(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
