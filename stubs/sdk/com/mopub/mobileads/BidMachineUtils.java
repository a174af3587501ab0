// Stand-in for BidMachine's MoPub helper BidMachineUtils: appends a won BidMachine request to the local extras
// of a MoPub load, under REQUEST.
package com.mopub.mobileads;

import io.bidmachine.AdRequest;

import java.util.Map;

public class BidMachineUtils {
    public static final String REQUEST = "bidmachine_request";

    public static void appendRequest(MoPubView view, AdRequest request) {
        appendRequest(view.getLocalExtras(), request);
    }

    public static void appendRequest(Map<String, Object> localExtras, AdRequest request) {
        localExtras.put(REQUEST, request);
    }
}
