/*
 * Client-side handle for an account accessor that lives behind a remote IBinder. It carries the
 * interface descriptor and version, and asBinder hands back that binder unchanged.
 */
package common;

import android.os.IBinder;

public final class AccountAccessorProxy implements AccountAccessor {
    public final IBinder remote;
    public final String descriptor;
    public final int version;

    public AccountAccessorProxy(IBinder remote, String descriptor, int version) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.version = version;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
