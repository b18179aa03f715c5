/*
 * A local Binder implementation of AccountAccessor.
 */
package common;

import android.os.Binder;
import android.os.IBinder;

public final class AccountAccessorStub extends Binder implements AccountAccessor {
    public AccountAccessorStub() {
        // Registering under the descriptor makes queryLocalInterface on this binder return the
        // stub itself within the process.
        attachInterface(this, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
