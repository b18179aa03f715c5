/*
 * Posts its runnable to a handler on the main looper after the delay; that runnable is built from
 * this task and the core.
 */
package analytics;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunnable;

/** Work that runs on the worker once its delay has passed, unless reset() cancels it first. */
public abstract class DelayedTask {
    public final ServiceProvider core;
    public volatile long scheduledTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;

    protected DelayedTask(ServiceProvider core) {
        this.core = core;
        runnable = new TaskRunnable(this, 18, core);
    }

    public abstract void runTask();

    public void schedule(long delay) {
        // Cancelling first means that scheduling again replaces a pending run instead of adding a
        // second one.
        reset();
        scheduledTime = System.currentTimeMillis();
        handler.postDelayed(runnable, delay);
    }

    public void reset() {
        // A scheduledTime of 0 marks nothing pending; schedule() sets it to the time of
        // scheduling, not the time of the run.
        scheduledTime = 0L;
        handler.removeCallbacks(runnable);
    }
}
