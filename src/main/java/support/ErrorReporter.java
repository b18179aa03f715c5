/*
 * Logs failures at error level.
 */
package support;

import android.content.Context;
import android.util.Log;

public final class ErrorReporter {
    public final Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public static ErrorReporter forContext(Context context) {
        return new ErrorReporter(context);
    }

    public void report(String where, Throwable throwable) {
        // Logs with the tag ErrorReporter and the throwable's stack trace; nothing is rethrown.
        Log.e("ErrorReporter", where + " failed in " + context.getPackageName(), throwable);
    }
}
