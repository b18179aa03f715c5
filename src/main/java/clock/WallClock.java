package clock;

/** The system clock, which sessions are timed by. */
public final class WallClock {
}
