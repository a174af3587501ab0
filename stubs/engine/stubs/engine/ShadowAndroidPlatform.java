// Stand-in for the game's native engine side of csdk.glucentralservices.util.AndroidPlatform: each native
// callback is recorded in NativeCalls with its arguments (see NativeCalls). It computes nothing.
package stubs.engine;

import csdk.glucentralservices.util.AndroidPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidPlatform.class)
public class ShadowAndroidPlatform {
    @Implementation
    protected void onHTTPResponse(long nativeCallback, int code, byte[] body, String integrityCode) {
        NativeCalls.record("onHTTPResponse", nativeCallback, code, body, integrityCode);
    }

    @Implementation
    protected void onTimerEvent(long nativeCallback) {
        NativeCalls.record("onTimerEvent", nativeCallback);
    }

    @Implementation
    protected void onDownloadResponse(long nativeCallback, int code, String fileName) {
        NativeCalls.record("onDownloadResponse", nativeCallback, code, fileName);
    }

    @Implementation
    protected void onShowConsentComplete(long nativeCallback, String status) {
        NativeCalls.record("onShowConsentComplete", nativeCallback, status);
    }

    @Implementation
    protected void onConsentEvent(long nativeCallback, String eventInfo) {
        NativeCalls.record("onConsentEvent", nativeCallback, eventInfo);
    }

    @Implementation
    protected void onShowWebViewComplete(long nativeCallback, String status, String error) {
        NativeCalls.record("onShowWebViewComplete", nativeCallback, status, error);
    }

    @Implementation
    protected void deleteConsentCallbacks(long nativeCallback, long nativeEventCallback) {
        NativeCalls.record("deleteConsentCallbacks", nativeCallback, nativeEventCallback);
    }
}
