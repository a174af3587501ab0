// Stand-in for the BidMachine SDK's RewardedRequest: a rewarded-video pre-bid (see AdRequest).
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;

public class RewardedRequest extends AdRequest<RewardedRequest> {
    public interface AdRequestListener extends Listener<RewardedRequest> {
    }

    public static class Builder extends AdRequest.Builder<RewardedRequest, AdRequestListener> {
        public Builder() {
            super(new RewardedRequest());
        }
    }
}
