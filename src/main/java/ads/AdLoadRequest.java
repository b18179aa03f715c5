/*
 * Wraps the internal request data so that ad-facing code can pass it around as one value.
 */
package ads;

import adsinternal.AdRequestData;

public final class AdLoadRequest {
    public final AdRequestData internalRequest;

    public AdLoadRequest(AdRequestData internalRequest) {
        this.internalRequest = internalRequest;
    }
}
