/*
 * Wraps a Context to ask the package manager about the app; of makes a new instance on each call.
 */
package packages;

import android.content.Context;

public final class PackageCheck {
    public final Context context;

    public PackageCheck(Context context) {
        this.context = context;
    }

    public static PackageCheck of(Context context) {
        return new PackageCheck(context);
    }

    public boolean isInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}
