/*
 * A broadcast receiver tied to one AnalyticsCore.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.AnalyticsCore;
import analytics.TriggerUploadTask;

/** Hears that new triggers are available and has them uploaded. */
public final class TriggerReceiver extends BroadcastReceiver {
    public final AnalyticsCore core;

    public TriggerReceiver(AnalyticsCore core) {
        this.core = core;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored. onReceive only posts the flush to the worker, so it
        // returns quickly on the main thread.
        new TriggerUploadTask(core.eventApi, 1).run();
    }
}
