// Stand-in for the BidMachine SDK's InterstitialRequest: an interstitial pre-bid (see AdRequest).
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;

public class InterstitialRequest extends AdRequest<InterstitialRequest> {
    public interface AdRequestListener extends Listener<InterstitialRequest> {
    }

    public static class Builder extends AdRequest.Builder<InterstitialRequest, AdRequestListener> {
        public Builder() {
            super(new InterstitialRequest());
        }
    }
}
