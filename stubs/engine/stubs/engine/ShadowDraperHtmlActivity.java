// Stand-in for the game's native engine (JNI) side of DraperHtmlActivity: its native methods are recorded in
// NativeCalls. It extends ShadowActivity so that the framework's Activity shadow stays in force.
package stubs.engine;

import com.valvizo.pcsp.marketing.draper.DraperHtmlActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(DraperHtmlActivity.class)
public class ShadowDraperHtmlActivity extends ShadowActivity {
    @Implementation
    protected void notifyHtmlClicked(long driver) {
        NativeCalls.record("notifyHtmlClicked", driver);
    }

    @Implementation
    protected void notifyHtmlClosed(long driver) {
        NativeCalls.record("notifyHtmlClosed", driver);
    }
}
