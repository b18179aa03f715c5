/*
 * Holds the app's measurement ids and its instance token state. onInit() reads the ids from the
 * manifest meta-data on each call, and gmpAppId() throws until start() has run. admobAppId, by
 * contrast, is a plain field that can be read at any time, null before onInit().
 */
package analytics;

import android.os.Bundle;

/** The app's measurement ids, read from its manifest meta-data in onInit(), and its instance token. */
public final class AppIdentity extends ApiComponent {
    public long tokenTimestamp;
    public volatile String instanceToken;
    public long configVersion;
    public String admobAppId;
    private String gmpAppId;

    public AppIdentity(ServiceProvider core) {
        super(core);
    }

    @Override
    public void onInit() {
        Bundle meta = owner().config.meta();
        // A missing meta-data key leaves the id null.
        gmpAppId = meta.getString("google_app_id");
        admobAppId = meta.getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    public String gmpAppId() {
        assertStarted();
        return gmpAppId;
    }

    /** The name that the debug app system property gives for this app: its package. */
    public String debugAppId() {
        return context().getPackageName();
    }

    /** A new token makes a new instance: the stored app instance id goes and the token's time starts. */
    public void resetToken() {
        tokenTimestamp = System.currentTimeMillis();
        prefs().appInstanceId.set(null);
    }
}
