/*
 * Groups package manager and build version checks, id comparisons, and the delivery of a long to a
 * Bundle-based receiver. The static helpers need only a Context; the instance methods use the
 * component's own context and logger.
 */
package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.BundleReceiver;

public final class MeasurementUtils extends ApiComponent {
    public MeasurementUtils(ServiceProvider core) {
        super(core);
    }

    /** Hands the value to the receiver as "r" in a Bundle. */
    public void sendLong(BundleReceiver receiver, long value) {
        Bundle result = new Bundle();
        result.putLong("r", value);
        try {
            // A RemoteException is logged as a warning and swallowed, so the receiver may get
            // nothing and the caller is not told.
            receiver.send(result);
        } catch (RemoteException e) {
            log().warn.messageWith(e, "Error returning long value to wrapper");
        }
    }

    public boolean matchesDebugApp(String appId, String debugApp) {
        // A null or empty debugApp never matches; otherwise the match is an exact, case-sensitive
        // string compare.
        return !TextUtils.isEmpty(debugApp) && debugApp.equals(appId);
    }

    /** 1 where the platform's attribution API may be used: API 33 and its permission; else 0. */
    public long triggerApiStatus() {
        return Build.VERSION.SDK_INT >= 33 && hasPermission("android.permission.ACCESS_ADSERVICES_ATTRIBUTION") ? 1L : 0L;
    }

    public boolean hasPermission(String permission) {
        return context().getPackageManager().checkPermission(permission, context().getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementReceiver", true);
    }

    public static boolean isServiceEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementService", false);
    }

    private static boolean isEnabled(Context context, String name, boolean receiver) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context, name);
        try {
            // The flag picks a receiver or a service lookup. A component the manifest does not
            // declare throws NameNotFoundException and counts as disabled.
            return (receiver ? packageManager.getReceiverInfo(component, 0)
                    : packageManager.getServiceInfo(component, 0)).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Either id differs from its stored one; nothing stored yet is no change. */
    public static boolean appIdChanged(String gmpAppId, String storedGmpAppId, String admobAppId,
            String storedAdmobAppId) {
        // Example: gmp ids a and b differ, so the result is true. A null stored gmp id and an
        // empty stored admob id give false whatever the new ids are.
        return changed(gmpAppId, storedGmpAppId) || changed(admobAppId, storedAdmobAppId);
    }

    private static boolean changed(String id, String stored) {
        // A null new id against a stored x counts as changed.
        return !TextUtils.isEmpty(stored) && !stored.equals(id);
    }

    /** The installed Play services version in thousands, the unit of its version checks; 0 without it. */
    public long gmsVersion() {
        try {
            // Example: a version code of 231500000 gives 231500.
            return context().getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode() / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
