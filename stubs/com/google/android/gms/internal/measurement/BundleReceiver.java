// Stand-in for the measurement library's result receiver; the caller hands it in.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface BundleReceiver {
    void send(Bundle result) throws RemoteException;
}
