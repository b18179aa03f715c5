/*
 * Writes an ad warning and its throwable to the Android log under the tag "Ads".
 */
package adlogging;

import android.util.Log;

public final class AdLogger {
    public static void warn(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
