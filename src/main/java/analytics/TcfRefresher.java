/*
 * A delayed task that calls startTcf on its EventApi each time it runs.
 */
package analytics;

public final class TcfRefresher extends DelayedTask {
    public final EventApi eventApi;

    public TcfRefresher(EventApi eventApi, ServiceProvider core, int kind) {
        super(core);
        this.eventApi = eventApi;
    }

    @Override
    public void runTask() {
        eventApi.startTcf();
    }
}
