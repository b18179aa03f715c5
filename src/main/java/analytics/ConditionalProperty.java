/*
 * Ties a user property to the app id it is set for; MeasurementEngine keys the value by package
 * and property name.
 */
package analytics;

public final class ConditionalProperty {
    public final String appId;
    public final UserProperty property;

    public ConditionalProperty(String appId, UserProperty property) {
        this.appId = appId;
        this.property = property;
    }
}
