/*
 * Holds the log tag and a Scheduler that accepts any number of work records at once.
 */
package scheduler;

import model.WorkRecord;

public final class DelayedWorkRunner {
    public static final String TAG = "DelayedWorkRunner";
    public Scheduler scheduler;

    public interface Scheduler {
        void schedule(WorkRecord... records);
    }
}
