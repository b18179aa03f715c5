/*
 * Immutable box around one object, opened again by Unwrapper.unwrap.
 */
package dynamic;

public final class WrappedObject {
    public final Object object;

    public WrappedObject(Object object) {
        this.object = object;
    }
}
