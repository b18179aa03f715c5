/*
 * Returns epoch milliseconds, which can jump if the device clock is changed.
 */
package clock;

/** The system clock, which sessions are timed by. */
public final class WallClock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
