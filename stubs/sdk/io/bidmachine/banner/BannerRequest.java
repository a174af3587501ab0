// Stand-in for the BidMachine SDK's BannerRequest: a banner pre-bid of a given size (see AdRequest).
package io.bidmachine.banner;

import io.bidmachine.AdRequest;

public class BannerRequest extends AdRequest<BannerRequest> {
    private BannerSize mSize;

    public BannerSize getSize() {
        return mSize;
    }

    public interface AdRequestListener extends Listener<BannerRequest> {
    }

    public static class Builder extends AdRequest.Builder<BannerRequest, AdRequestListener> {
        public Builder() {
            super(new BannerRequest());
        }

        public Builder setSize(BannerSize size) {
            mRequest.mSize = size;
            return this;
        }
    }
}
