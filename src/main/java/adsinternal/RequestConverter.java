/*
 * Flattens a request into one Bundle that holds the calling app's package name and the ad unit id,
 * with the request's extras nested under "extras".
 */
package adsinternal;

import android.content.Context;
import android.os.Bundle;

public final class RequestConverter {
    public static Bundle toParcel(Context context, AdRequestData request) {
        Bundle bundle = new Bundle();
        bundle.putString("package", context.getPackageName());
        bundle.putString("adUnitId", request.adUnitId);
        bundle.putBundle("extras", request.extras);
        return bundle;
    }
}
