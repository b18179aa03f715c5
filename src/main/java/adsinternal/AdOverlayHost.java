/*
 * Keeps a reference to one view group, which serves as the overlay's container.
 */
package adsinternal;

import android.view.ViewGroup;

public final class AdOverlayHost {
    public final ViewGroup container;

    public AdOverlayHost(ViewGroup container) {
        this.container = container;
    }
}
