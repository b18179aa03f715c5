/*
 * Owns a delayed task that resets the stored session id to 0 when it runs; callers schedule it
 * through the timer field.
 */
package analytics;

public final class SessionTracker extends ApiComponent {
    /** Ends the session when it fires. */
    public final DelayedTask timer;

    public SessionTracker(ServiceProvider core) {
        super(core);
        timer = new DelayedTask(core) {
            @Override
            public void runTask() {
                prefs().sessionId.set(0L);
            }
        };
    }
}
