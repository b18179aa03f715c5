package dynamic;

public class WrappedObject {
    public final Object object;

    public WrappedObject(Object object) {
        this.object = object;
    }
}
