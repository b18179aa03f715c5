/*
 * Holds the EventApi whose trigger flush it schedules.
 */
package analytics;

/** Started off the worker: hands the upload of the pending triggers to the worker. */
public final class TriggerUploadTask implements Runnable {
    public final EventApi eventApi;

    public TriggerUploadTask(EventApi eventApi, int kind) {
        this.eventApi = eventApi;
    }

    @Override
    public void run() {
        // This only posts. flushTriggers runs later on the worker, so run() returns at once and
        // may be called from any thread, including the main one.
        eventApi.core.worker().post(eventApi::flushTriggers);
    }
}
