/*
 * An executor that hands tasks to another executor one at a time, in the order they were
 * submitted.
 */
package util;

import app.dispatch.TaskRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialTaskQueue implements Executor {
    public final Executor executor;
    final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    Runnable active;

    public SerialTaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void execute(Runnable task) {
        tasks.add(new TaskRunnable(task, 8, this));
        // Only an idle queue starts a task here. active is cleared only by scheduleNext, so
        // something must call it after each task ends for the queue to advance.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
