/*
 * A thread factory whose threads each run a TaskRunnable made from this factory and the submitted
 * task.
 */
package executors;

import app.dispatch.TaskRunnable;

import java.util.concurrent.ThreadFactory;

public final class TaskThreadFactory implements ThreadFactory {
    public final boolean preventNetwork;
    public final ErrorStrategy errorStrategy;

    public TaskThreadFactory(boolean preventNetwork, ErrorStrategy errorStrategy) {
        this.preventNetwork = preventNetwork;
        this.errorStrategy = errorStrategy;
    }

    public Thread newThread(Runnable r) {
        // The factory passes itself in, which puts preventNetwork and errorStrategy within reach
        // of the runnable; this class never reads them itself.
        return new Thread(new TaskRunnable(this, 11, r));
    }

    public interface ErrorStrategy {
        void handle(Throwable t);
    }
}
