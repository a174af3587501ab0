// Stand-in for the MoPub SDK's MoPubErrorCode: the reasons an ad load fails.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    INTERNAL_ERROR
}
