// Stand-in for the BidMachine SDK's AdRequest: a pre-bid request whose request(context) answers its listener on
// the main thread, with success and an AuctionResult, or with a BMError when no context is given.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class AdRequest<R extends AdRequest<R>> {
    public interface Listener<R> {
        void onRequestSuccess(R request, AuctionResult auctionResult);
        void onRequestFailed(R request, BMError error);
        /**
         * Never called by this stub, while BidMachine calls it when a won request expires.
         */
        void onRequestExpired(R request);
    }

    private Listener<R> mListener;

    @SuppressWarnings("unchecked")
    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (context != null) {
                    mListener.onRequestSuccess((R) AdRequest.this, new AuctionResult());
                } else {
                    mListener.onRequestFailed((R) AdRequest.this, new BMError("No context."));
                }
            }
        });
    }

    public static class Builder<R extends AdRequest<R>, L extends Listener<R>> {
        protected final R mRequest;

        protected Builder(R request) {
            mRequest = request;
        }

        public Builder<R, L> setListener(L listener) {
            ((AdRequest<R>) mRequest).mListener = listener;
            return this;
        }

        public R build() {
            return mRequest;
        }
    }
}
