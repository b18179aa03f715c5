/*
 * A looper thread with a lazily made Handler for posting work, plus a check that the caller is on
 * this thread.
 */
package analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The thread that all measurement work runs on. */
public final class WorkerThread extends HandlerThread {
    private Handler handler;

    public WorkerThread() {
        super("Measurement Worker");
    }

    public synchronized void post(Runnable task) {
        // The Handler is made on the first post, under the lock, so only one exists. getLooper()
        // is null before start(), so post must follow start().
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }

    public void assertOnWorker() {
        // Compares loopers, so any thread other than this one fails the check.
        if (Looper.myLooper() != getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
