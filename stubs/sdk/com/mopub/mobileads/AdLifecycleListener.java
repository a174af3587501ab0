// Stand-in for the MoPub SDK's AdLifecycleListener: what a mediation adapter tells MoPub about its load.
package com.mopub.mobileads;

public interface AdLifecycleListener {
    interface LoadListener {
        void onAdLoadFailed(MoPubErrorCode errorCode);
    }
}
