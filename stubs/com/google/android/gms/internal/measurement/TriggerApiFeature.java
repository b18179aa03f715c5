// Stand-in for the measurement library's check of the trigger API feature, called for no result.
package com.google.android.gms.internal.measurement;

public final class TriggerApiFeature {
    public static void check() {
    }
}
