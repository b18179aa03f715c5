/*
 * Returns the object a WrappedObject holds; a null argument throws NullPointerException.
 */
package dynamic;

public final class Unwrapper {
    public static Object unwrap(WrappedObject wrapped) {
        return wrapped.object;
    }
}
