/*
 * Marks the app as in the background from memory-trim callbacks, once register() has added it to
 * the application context.
 */
package analytics;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/** Tracks whether the app's UI is in the background. */
public final class AppStateTracker implements ComponentCallbacks2 {
    public final AnalyticsCore core;
    public volatile boolean inBackground;

    public AppStateTracker(AnalyticsCore core) {
        this.core = core;
    }

    public void register() {
        core.context.registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels at or above TRIM_MEMORY_UI_HIDDEN mean the UI is hidden; a lower, running-state
        // level clears the flag again.
        inBackground = level >= TRIM_MEMORY_UI_HIDDEN;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
    }
}
