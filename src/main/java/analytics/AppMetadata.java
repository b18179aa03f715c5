/*
 * Fixed set of the package name, app id, DMA consent string and app instance id; EngineBinder keys
 * stored metadata by packageName, so a later call for the same package replaces the earlier entry.
 */
package analytics;

/** What the service is told of the app with each call. */
public final class AppMetadata {
    public final String packageName;
    public final String gmpAppId;
    public final String dmaConsent;
    public final String appInstanceId;

    public AppMetadata(String packageName, String gmpAppId, String dmaConsent, String appInstanceId) {
        this.packageName = packageName;
        this.gmpAppId = gmpAppId;
        this.dmaConsent = dmaConsent;
        this.appInstanceId = appInstanceId;
    }
}
