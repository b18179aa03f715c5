/*
 * A single shared logger; debug passes the tag and message straight to Log.d.
 */
package work;

import android.util.Log;

public final class WorkLog {
    static final WorkLog INSTANCE = new WorkLog();

    public static WorkLog instance() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
