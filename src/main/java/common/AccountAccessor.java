package common;

import android.os.IInterface;

/** Gives the signed-in account to the remote service. */
public interface AccountAccessor extends IInterface {
}
