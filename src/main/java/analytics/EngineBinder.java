/*
 * Routes service calls directly into the fields and app map of the in-process engine; these
 * methods declare no RemoteException, so none of them can throw one.
 */
package analytics;

import android.os.Bundle;

/** The measurement service in this process: each call lands in the engine. */
public final class EngineBinder implements MeasurementBinder {
    public final MeasurementEngine engine;

    public EngineBinder(MeasurementEngine engine) {
        this.engine = engine;
    }

    @Override
    public void setCurrentScreen(long id, String name, String className, String packageName) {
        engine.currentScreen = new ScreenInfo(id, name, className);
    }

    @Override
    public void setDefaultEventParameters(Bundle params, AppMetadata metadata) {
        // The metadata is registered first, so the engine knows the app before its parameters are
        // set.
        setConsent(metadata);
        engine.defaultParams = params;
    }

    @Override
    public void setConsent(AppMetadata metadata) {
        engine.apps.put(metadata.packageName, metadata);
    }
}
