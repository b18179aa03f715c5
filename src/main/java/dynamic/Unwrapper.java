package dynamic;

public class Unwrapper {
    public static Object unwrap(WrappedObject wrapped) {
        return wrapped.object;
    }
}
