/*
 * Tests the gluads util helpers against Robolectric's Application. It covers encoding a map into a
 * user id and back, saving maps in SharedPreferences, device ids, ad-markup broadcasts filtered by
 * action, and posting to the UI thread with and without a delay.
 */
package csdk.gluads.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import csdk.gluads.util.broadcastmanager.BroadcastManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void userIdRoundTripDropsOnlyRevAndSessionIds() {
		Map<String, Object> map = new HashMap<>();
		map.put("revId", "r");
		map.put("sessionId", "s");
		map.put("gems", "???~~~");
		String userId = Common.getUserIDFromMap(map);
		assertTrue(userId, userId.contains("_") && userId.contains("-"));
		map.remove("revId");
		map.remove("sessionId");
		// After revId and sessionId are stripped, decoding gives back exactly the remaining gems
		// entry.
		assertEquals(map, Common.getMapFromUserID(Common.removeRevIDAndSessionIDFromUserID(userId)));
		// Input that cannot be decoded yields an empty map instead of an exception.
		assertEquals(new HashMap<>(), Common.getMapFromUserID("not base64 json"));
	}

	@Test
	public void savedMapsIdsAndBroadcastsWork() {
		SharedPreferences prefs = app.getSharedPreferences("ads", Context.MODE_PRIVATE);
		Map<String, Object> saved = new HashMap<>();
		saved.put("a", Arrays.asList("b"));
		Common.saveMap(prefs, "k", saved);
		assertEquals(saved, Common.loadMap(prefs, "k"));
		// A key that was never saved loads as an empty map.
		assertEquals(new HashMap<>(), Common.loadMap(prefs, "none"));

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// The id is derived from the ANDROID_ID set above; it is the same digest, in uppercase,
		// that AndroidPlatformTest expects from md5 of "abc".
		assertEquals("90DAD17FCFF9DC007EECF3757E79146E", Common.getAdMobTestDeviceID(app));
		assertFalse(Common.getGAID(app).isEmpty());
		assertFalse(DeviceUtil.isTablet(app));

		List<String> heard = new ArrayList<>();
		// The receiver only hears action "markup", so the broadcast with "other" adds nothing.
		new BroadcastManger(app).subscribe(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getStringExtra("adUnitID") + " " + intent.getStringExtra("adMarkup"));
			}
		}, new IntentFilter("markup"));
		AdvertisingUtil.broadcastAdMarkup(app, "markup", "unit", "<ad/>");
		AdvertisingUtil.broadcastAdMarkup(app, "other", "unit", "<ad/>");
		Common.runOnUIThread(() -> heard.add("posted"));
		// A 1000 ms delay is not run by idle(); only idleFor of one second releases it, which is
		// why it is checked separately.
		Common.runOnUIThreadDelayed(() -> heard.add("delayed"), 1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("unit <ad/>", "posted"), heard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("delayed", heard.get(2));
	}
}
