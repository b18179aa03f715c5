// Stand-in for the fragment library's special-effect operation: completes once, then tells its listener.
package androidx.fragment.app;

public final class SpecialEffectsOperation {
    public final Runnable onComplete;
    public boolean completed;

    public SpecialEffectsOperation(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public void complete() {
        if (!completed) {
            completed = true;
            onComplete.run();
        }
    }
}
