/*
 * Runnable that hands the default event parameters and the app metadata to the service binder.
 */
package analytics;

import android.os.Bundle;
import android.os.RemoteException;

/** Sends the default event parameters to the service. */
public final class DefaultParamsTask implements Runnable {
    public final ServiceClient client;
    public final AppMetadata metadata;
    public final Bundle params;

    public DefaultParamsTask(ServiceClient client, AppMetadata metadata, Bundle params, int kind) {
        this.client = client;
        this.metadata = metadata;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            client.binder.setDefaultEventParameters(params, metadata);
        } catch (RemoteException e) {
            client.log().error.messageWith(e, "Failed to send default event parameters to the service");
        }
    }
}
