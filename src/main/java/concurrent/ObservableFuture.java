/*
 * Completion passes from a future to every future following it, and on through theirs.
 */
package concurrent;

import java.util.ArrayList;
import java.util.List;

/** A future settled once by set(), or by following another future. */
public final class ObservableFuture {
    public Object value;
    public boolean done;
    final List<ObservableFuture> followers = new ArrayList<>();

    /**
     * Only the first value counts; later calls are ignored. Followers are settled while this lock
     * is held.
     */
    public synchronized void set(Object value) {
        if (!done) {
            this.value = value;
            done = true;
            for (ObservableFuture follower : followers) {
                follower.set(value);
            }
        }
    }

    public void setFuture(ObservableFuture other) {
        // Locking other keeps it from completing between the done check and the add. Example:
        // b.setFuture(a) followed by a.set(5) leaves b.value at 5.
        synchronized (other) {
            if (other.done) {
                set(other.value);
            } else {
                other.followers.add(this);
            }
        }
    }
}
