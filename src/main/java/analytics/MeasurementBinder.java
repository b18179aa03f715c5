/*
 * Calls that a client makes on the measurement service; each may throw RemoteException, which
 * callers such as DefaultParamsTask catch and log.
 */
package analytics;

import android.os.Bundle;
import android.os.RemoteException;

/** The measurement service's interface. */
public interface MeasurementBinder {
    void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException;

    void setDefaultEventParameters(Bundle params, AppMetadata metadata) throws RemoteException;

    void setConsent(AppMetadata metadata) throws RemoteException;
}
