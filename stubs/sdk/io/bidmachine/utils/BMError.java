// Stand-in for the BidMachine SDK's BMError: why a pre-bid failed.
package io.bidmachine.utils;

public class BMError {
    private final String mMessage;

    public BMError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
