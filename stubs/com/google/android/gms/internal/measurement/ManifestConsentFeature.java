// Stand-in for the measurement library's check of the manifest consent defaults feature, called for no result.
package com.google.android.gms.internal.measurement;

public final class ManifestConsentFeature {
    public static void check() {
    }
}
