// Stand-in for the game's native engine (JNI) side of Cloud: its native methods are recorded in NativeCalls.
package stubs.engine;

import com.valvizo.SexyAppFramework.cloud.Cloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cloud.class)
public class ShadowCloud {
    @Implementation
    protected void Native_AuthStatusChanged(boolean isAuthenticated) {
        NativeCalls.record("Native_AuthStatusChanged", isAuthenticated);
    }

    @Implementation
    protected void Native_CloudStateLoaded(String pcpId) {
        NativeCalls.record("Native_CloudStateLoaded", pcpId);
    }
}
