/*
 * Builds and owns the measurement components, which reach each other through this core. The
 * constructor keeps the application context, then builds and starts utils, prefs, the event API
 * and the session tracker, in that order, passing each one this core. The worker thread is created
 * at once but starts only on the first prepare() or worker() call. identity() and service() return
 * the identity and the service client, which are set later, only after checking that they exist
 * and have been started; the static require methods throw IllegalStateException when a check
 * fails.
 */
package analytics;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import packages.PackageCheck;

/** Holds the measurement components and the worker they run on. */
public final class AnalyticsCore implements ServiceProvider {
    public final Context context;
    public final WorkerThread worker = new WorkerThread();
    public final EventLog log = new EventLog();
    public final MeasurementConfig config;
    public final MeasurementUtils utils;
    public final MeasurementPrefs prefs;
    public final EventApi eventApi;
    public final SessionTracker sessionTracker;
    public AppStateTracker appStateTracker;
    public AppIdentity appIdentity;
    public LocalStore localStore;
    public ServiceClient serviceClient;
    public String clientId;
    public final long startTimeMillis = System.currentTimeMillis();
    /** utils, prefs and identity: the components that the start-up pass initializes. */
    public int expectedComponents = 3;
    /**
     * Counts the components that the start-up pass has initialized, for comparison with
     * expectedComponents; it is atomic so that increments from any thread are not lost.
     */
    public final AtomicInteger initializedComponents = new AtomicInteger();
    /**
     * Volatile so that a write on one thread is seen by readers on others, such as
     * MeasurementEngine.checkInitialized.
     */
    public volatile boolean initialized;

    public AnalyticsCore(Context context) {
        // The application context is kept so that an activity passed in is not held for the life
        // of the core.
        this.context = context.getApplicationContext();
        config = new MeasurementConfig(this.context);
        utils = new MeasurementUtils(this);
        utils.start();
        prefs = new MeasurementPrefs(this);
        prefs.start();
        eventApi = new EventApi(this);
        eventApi.start();
        sessionTracker = new SessionTracker(this);
        sessionTracker.start();
    }

    @Override
    public synchronized void prepare() {
        // A Thread can be started only once, so this NEW check, together with synchronized, keeps
        // repeated or concurrent calls from throwing IllegalThreadStateException.
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }
    }

    @Override
    public WorkerThread worker() {
        prepare();
        return worker;
    }

    public AppIdentity identity() {
        requireReady(appIdentity);
        return appIdentity;
    }

    public ServiceClient service() {
        requireReady(serviceClient);
        return serviceClient;
    }

    /** The stored measurement switch, on until it is turned off. */
    public boolean isEnabled() {
        return prefs.sharedPreferences().getBoolean("measurement_enabled", true);
    }

    /** Uploading needs both network permissions, and the receiver and service unless their check is off. */
    public boolean isReady() {
        // Example: an instant app that holds both permissions is ready without any check of its
        // receiver or service.
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageCheck.of(context).isInstantApp() || config.skipReceiverCheck()
                        || MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context));
    }

    public void assertOnWorker() {
        worker.assertOnWorker();
    }

    public static void requireActive(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /**
     * requireReady checks that start() has run (the ready flag), while requireStarted checks the
     * started flag that the start-up pass sets.
     */
    public static void requireReady(ApiComponent component) {
        requireActive(component);
        component.assertStarted();
    }

    public static void requireStarted(ApiComponent component) {
        requireActive(component);
        if (!component.started) {
            throw new IllegalStateException("Component not initialized: " + component.getClass().getSimpleName());
        }
    }
}
