/*
 * Pairs a context with the ad service, and starts loading an ad for a request once the request has
 * an ad unit id.
 */
package ads;

import android.content.Context;

import adservice.AdService;
import adsinternal.AdRequestData;
import app.dispatch.TaskRunnable;
import checks.Require;

public final class AdLoaderClient {
    public final Context context;
    public final AdService loader;

    public AdLoaderClient(Context context, AdService loader) {
        this.context = context;
        this.loader = loader;
    }

    public void load(AdRequestData request) {
        // A null ad unit id fails here, before any task is built.
        Require.state("The ad unit id must be set before loading an ad.", request.adUnitId != null);
        // The task runs at once on the calling thread, because run() is called directly rather
        // than posted.
        new TaskRunnable(request, 13, this).run();
    }
}
