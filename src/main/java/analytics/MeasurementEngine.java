/*
 * Keeps the service-side state that EngineBinder writes: app metadata keyed by package, user
 * property values keyed "package:name", the current screen and the default parameters.
 * checkInitialized() throws until the core's initialized flag is set. processQueue() runs the
 * queued tasks in order and removes each one before it runs, so any work a task queues runs in the
 * same pass.
 */
package analytics;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The measurement service's state: the apps it has heard from, their properties, screen and parameters. */
public final class MeasurementEngine {
    public final AnalyticsCore core;
    public final Map<String, AppMetadata> apps = new HashMap<>();
    /** Property values by package and name, as "package:name". */
    public final Map<String, Object> properties = new HashMap<>();
    public volatile ScreenInfo currentScreen;
    public volatile Bundle defaultParams;
    public List<Runnable> pendingTasks;

    public MeasurementEngine(AnalyticsCore core) {
        this.core = core;
    }

    public void checkInitialized() {
        if (!core.initialized) {
            throw new IllegalStateException("Measurement engine is not initialized");
        }
    }

    public AppMetadata appMetadata(String appId) {
        return apps.get(appId);
    }

    public void setProperty(ConditionalProperty property, AppMetadata metadata) {
        // A second set for the same package and name replaces the earlier value.
        properties.put(metadata.packageName + ":" + property.property.name, property.property.value());
    }

    public void clearProperty(ConditionalProperty property, AppMetadata metadata) {
        properties.remove(metadata.packageName + ":" + property.property.name);
    }

    public WorkerThread worker() {
        return core.worker();
    }

    public void processQueue() {
        while (!pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }
}
