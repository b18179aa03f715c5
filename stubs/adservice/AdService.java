// Stand-in for the remote ad service: keeps the last request it is sent.
package adservice;

import android.os.Bundle;
import android.os.RemoteException;

public class AdService {
    public Bundle request;

    public void loadAd(Bundle request) throws RemoteException {
        this.request = request;
    }
}
