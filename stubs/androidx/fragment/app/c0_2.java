// Stand-in for the fragment library's special-effect operation: completes once, then tells its listener.
package androidx.fragment.app;

public final class c0_2 {
    public final Runnable onComplete;
    public boolean completed;

    public c0_2(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public void c() {
        if (!completed) {
            completed = true;
            onComplete.run();
        }
    }
}
