/*
 * Holds the current state as a plain object, null until set.
 */
package trackers;

public final class StateTracker {
    public Object currentState;
}
