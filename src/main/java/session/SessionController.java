/*
 * A component that owns one WallClock for its lifetime; clock() returns that same instance on
 * every call.
 */
package session;

import analytics.ApiComponent;
import analytics.ServiceProvider;
import clock.WallClock;

public final class SessionController extends ApiComponent {
    private final WallClock clock = new WallClock();

    public SessionController(ServiceProvider core) {
        super(core);
    }

    public WallClock clock() {
        return clock;
    }
}
