/*
 * Pairs the status of an account resolution with the binder of the resulting accessor, which may
 * be null.
 */
package common;

import android.os.IBinder;

import status.ConnectionStatus;

public final class AccountResolution {
    public final ConnectionStatus status;
    public final IBinder accessorBinder;

    public AccountResolution(ConnectionStatus status, IBinder accessorBinder) {
        this.status = status;
        this.accessorBinder = accessorBinder;
    }
}
