/*
 * Runnable that has the service client send its consent, passing false, each time it is run.
 */
package analytics;

/** Sends the current consent to the service. */
public final class ConsentUpdateTask implements Runnable {
    public final ServiceClient client;

    public ConsentUpdateTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public void run() {
        client.sendConsent(false);
    }
}
