package csdk.gluads.impl;

import static org.junit.Assert.*;

import csdk.gluads.PlacementEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QueuingAdvertisingTest {
	@Test
	public void callsBeforeDelegateAreReplayedInOrderAndGoNowhereAfterDestroy() {
		QueuingAdvertising queue = new QueuingAdvertising();
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		// Without a delegate, isLoaded is false and getReward is null.
		assertFalse(queue.isLoaded("rewarded", "p", null));
		assertNull(queue.getReward("rewarded", "p"));

		Map<String, Object> extra = new HashMap<>();
		extra.put("k", 1);
		queue.load("interstitial", "a", extra);
		// The replay still shows k=1, so the queue keeps the extras as they were at call time.
		extra.put("k", 2);
		queue.onPause();
		queue.show("interstitial", "b", null);
		queue.internal_updateCrossPromotion("interstitial", null, null);
		queue.delegateTo(first);
		// Only the first delegate counts; the second call is ignored and second gets nothing.
		queue.delegateTo(second);
		// Once delegated, calls go straight through to first.
		queue.onResume();
		assertEquals(Arrays.asList("load a {k=1}", "pause", "show b null", "crossPromotion interstitial null", "resume"), first.calls);

		// Destroy reaches first as its sixth entry. The later loads and delegateTo reach neither
		// recorder.
		queue.destroy();
		queue.load("interstitial", "c", null);
		queue.delegateTo(second);
		queue.load("interstitial", "d", null);
		assertEquals("destroy", first.calls.get(5));
		assertEquals(6, first.calls.size());
		assertTrue(second.calls.isEmpty());
		assertNull(queue.getReward("rewarded", "p"));
	}

	@Test
	public void dummyReportsEachLoadAndShowAsFailedUntilDestroyed() {
		DummyAdvertising dummy = new DummyAdvertising();
		Recorder heard = new Recorder();
		dummy.setAdvertisingListener(heard);
		dummy.load("rewarded", "p", null);
		dummy.show("rewarded", "p", null);
		dummy.destroy();
		// After destroy, a load produces no event, so only two events are heard.
		dummy.load("rewarded", "p", null);

		assertEquals(2, heard.events.size());
		PlacementEvent show = heard.events.get(1);
		assertEquals("loadFinished", heard.events.get(0).status);
		assertEquals("showFinished", show.status);
		assertTrue(show.error instanceof UnsupportedOperationException);
		assertFalse(dummy.isLoaded("rewarded", "p", null));
	}
}
