/*
 * Looks up the hidden ActivityThread.performStopActivity by reflection in two signatures, once,
 * when the class loads.
 */
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class ActivityRecreation {
    /**
     * Each field is null where its signature does not exist on the running platform, so callers
     * must check before invoking it.
     */
    public static final Method stopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method stopWithoutReason = find(IBinder.class, boolean.class);

    static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
