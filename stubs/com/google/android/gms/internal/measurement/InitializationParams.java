// Stand-in for the measurement library's init parameters: the consent bundle and its origin.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class InitializationParams {
    public Bundle dataCollectionDefaults;
    public String origin;
}
