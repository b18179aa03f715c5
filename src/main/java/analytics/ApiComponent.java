/*
 * Base class for measurement components. Each component keeps the core it was built with, and its
 * accessors cast that core to AnalyticsCore, so a component built with any other ServiceProvider
 * fails with ClassCastException on first use. Two flags track its life: ready, which start() sets
 * and assertStarted() checks, and started, which AnalyticsCore.requireStarted checks.
 */
package analytics;

import android.content.Context;

/** A part of the core: start() makes it ready, and the start-up pass marks it started after onInit(). */
public abstract class ApiComponent {
    public final ServiceProvider core;
    public boolean started;
    /**
     * Volatile so that start() on one thread is seen by assertStarted() on another.
     */
    private volatile boolean ready;

    protected ApiComponent(ServiceProvider core) {
        this.core = core;
    }

    public void start() {
        ready = true;
    }

    public void onInit() {
    }

    public void assertStarted() {
        if (!ready) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void assertOnWorker() {
        owner().assertOnWorker();
    }

    AnalyticsCore owner() {
        return (AnalyticsCore) core;
    }

    public AppIdentity identity() {
        return owner().identity();
    }

    public EventLog log() {
        return owner().log;
    }

    public MeasurementPrefs prefs() {
        return owner().prefs;
    }

    public Context context() {
        return owner().context;
    }

    public MeasurementUtils utils() {
        return owner().utils;
    }

    public ServiceClient serviceClient() {
        return owner().serviceClient;
    }
}
