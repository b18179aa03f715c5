/*
 * Carries an ad unit id and an extras bundle; AdLoaderClient.load rejects a null ad unit id.
 */
package adsinternal;

import android.os.Bundle;

public final class AdRequestData {
    public final String adUnitId;
    public final Bundle extras;

    public AdRequestData(String adUnitId, Bundle extras) {
        this.adUnitId = adUnitId;
        this.extras = extras;
    }
}
