/*
 * Compares values against a fixed target and reports the result to a callback.
 */
package constraints;

public final class ConstraintWatcher {
    /** The state that meets the constraint. */
    public final Object metBy;
    public Object currentValue;
    public Callback callback;

    public ConstraintWatcher(Object metBy) {
        this.metBy = metBy;
    }

    /**
     * Uses the callback passed in, not the field, and leaves currentValue untouched; a null
     * callback does nothing. Example: with metBy x and value x, the callback gets true.
     */
    public void updateCallback(Callback callback, Object value) {
        if (callback != null) {
            callback.onConstraintChanged(metBy.equals(value));
        }
    }

    public interface Callback {
        void onConstraintChanged(boolean met);
    }
}
