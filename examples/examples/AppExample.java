/*
 * Starts the app the way a launcher would, then makes the Cloud calls the native engine makes and
 * prints the native callbacks recorded in NativeCalls.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valvizo.SexyAppFramework.cloud.Cloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.NativeCalls;

/** The game's start: Android opens the launcher activity, then the native engine (stand-in) signs in and saves its id. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() throws Exception {
        // Cleared first so the calls listed at the end come only from this run.
        NativeCalls.clear();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is taken from the manifest's launch intent rather than named, so
        // whichever activity the manifest declares is started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + activity.getClass().getName());

        // The native engine's part.
        Cloud cloud = new Cloud();
        cloud.Cloud_Connect();
        // Idled so the work Cloud_Connect posted to the main looper finishes before the id is set.
        shadowOf(Looper.getMainLooper()).idle();
        cloud.Cloud_SetPcpId("pcp-1234");
        // The save runs in a background task.
        for (int i = 0; i < 500 && NativeCalls.named("Native_CloudStateLoaded").isEmpty(); i++) {
            Thread.sleep(10);
        }
        System.out.println("Cloud_GetPcpId() = " + cloud.Cloud_GetPcpId());

        System.out.println("native calls received: " + NativeCalls.all());
    }
}
