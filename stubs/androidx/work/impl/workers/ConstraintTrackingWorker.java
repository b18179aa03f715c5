// Stand-in for the background-work library's constraint-tracking worker: the lock, flag and future it settles.
package androidx.work.impl.workers;

import concurrent.ObservableFuture;

public final class ConstraintTrackingWorker {
    public final Object mLock = new Object();
    public boolean mAreConstraintsUnmet;
    public final ObservableFuture mFuture = new ObservableFuture();
}
