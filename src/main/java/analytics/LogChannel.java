/*
 * Each channel writes at its fixed priority, and the forms that take arguments append them after a
 * colon. Example: messageWithBoth("a", 2, "Pair") logs "Pair: a, 2".
 */
package analytics;

import android.util.Log;

/** One level of the measurement log, written under the tag "FA". */
public final class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void message(String message) {
        Log.println(priority, "FA", message);
    }

    public void messageWith(Object arg, String message) {
        message(message + ": " + arg);
    }

    public void messageWithBoth(Object first, Object second, String message) {
        message(message + ": " + first + ", " + second);
    }
}
