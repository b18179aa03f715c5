/*
 * Offers one log channel per level; notice writes at the warning priority, so its messages appear
 * alongside warnings.
 */
package analytics;

import android.util.Log;

public final class EventLog {
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel warn = new LogChannel(Log.WARN);
    public final LogChannel notice = new LogChannel(Log.WARN);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
}
