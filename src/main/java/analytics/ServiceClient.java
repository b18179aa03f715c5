/*
 * Manages a binder to a MeasurementEngine that runs in this process. connect wraps the engine in
 * an EngineBinder only when none is held, disconnect drops it, and the idle timer's task calls
 * disconnect. enqueue and sendConsent connect first so the binder is set before they use it.
 */
package analytics;

import android.os.RemoteException;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** The client of the measurement service, bound to the in-app engine while connected. */
public final class ServiceClient extends ApiComponent {
    /**
     * Volatile so that a null written by disconnect is seen by other threads.
     */
    public volatile MeasurementBinder binder;
    public final MeasurementEngine engine;
    private final DelayedTask idleTimer;

    public ServiceClient(ServiceProvider core) {
        super(core);
        engine = new MeasurementEngine((AnalyticsCore) core);
        idleTimer = new DelayedTask(core) {
            @Override
            public void runTask() {
                disconnect();
            }
        };
    }

    public void connect() {
        // Must run on the worker thread; the null check and the assignment are not otherwise
        // guarded.
        assertOnWorker();
        if (binder == null) {
            binder = new EngineBinder(engine);
        }
    }

    public void disconnect() {
        binder = null;
    }

    /** Whether the device has Play services, whose measurement service is the remote one. */
    public boolean isRemoteAvailable() {
        return utils().gmsVersion() > 0;
    }

    public void enqueue(Runnable task) {
        connect();
        // The task runs at once on the calling thread, not later.
        task.run();
    }

    public AppMetadata appMetadata(boolean withInstanceId) {
        return new AppMetadata(context().getPackageName(), identity().gmpAppId(),
                prefs().preferences.getString("dma_consent_settings", null),
                withInstanceId ? owner().eventApi.cachedInstanceId : null);
    }

    /** The stored app instance id, made and stored first while analytics storage is granted. */
    public void fetchAppInstanceId(AtomicReference<String> instanceId) {
        String stored = prefs().appInstanceId.get();
        // Without granted analytics storage nothing is made or stored, and the reference receives
        // null.
        if (stored == null && prefs().consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            stored = UUID.randomUUID().toString();
            prefs().appInstanceId.set(stored);
        }
        instanceId.set(stored);
    }

    public void sendConsent(boolean withInstanceId) {
        connect();
        try {
            // A RemoteException is logged as an error and not rethrown.
            binder.setConsent(appMetadata(withInstanceId));
        } catch (RemoteException e) {
            log().error.messageWith(e, "Failed to send consent settings to the service");
        }
    }

    /** The connection is dropped after a minute without use. */
    public void resetIdleTimer() {
        idleTimer.schedule(60000L);
    }
}
