/*
 * True only on the thread whose looper is the main looper.
 */
package support;

import android.os.Looper;

public final class ThreadCheck {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
