package ads;

import adsinternal.AdRequestData;

public class AdLoadRequest {
    public final AdRequestData internalRequest;

    public AdLoadRequest(AdRequestData internalRequest) {
        this.internalRequest = internalRequest;
    }
}
