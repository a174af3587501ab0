/*
 * Tests SuppressionRulesProxy, which stands between the caller and an IAdvertising and decides
 * whether each load and show goes through. Each proxy is given a launch time shifted into the
 * past. It wraps a reflective IAdvertising that records every call except setAdvertisingListener
 * and answers isLoaded from the loaded field. It also gets a listener that records the status,
 * type and error message of each PlacementEvent. Both write to the one log list, so each assertion
 * checks a single interleaved sequence of forwarded calls and refusals.
 */
package csdk.gluads.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuppressionRulesProxyTest {
    /**
     * Interstitials need 60 s since launch and 60 s since the last ad, while banners only need 60
     * s since the last ad; proxy() nests this map under csdk.gluAds.
     */
    private static final Map<String, Object> RULES = map("suppressionRules", map(
            "interstitial", map("minTimeSinceLaunchInMs", 60000, "minTimeSinceLastAdInMs", 60000),
            "banner", map("minTimeSinceLastAdInMs", 60000)));
    private final List<String> log = new ArrayList<>();
    /**
     * This is the fake's isLoaded answer; test 3 shows that it decides whether a show gets "Not
     * ready" and whether a load is answered directly.
     */
    private boolean loaded;

    @Test
    public void loadAndShowFollowTimeRules() {
        // A launch 120 s ago clears the since-launch rule and no ad has shown yet, so the
        // interstitial load is forwarded.
        SuppressionRulesProxy launchedLongAgo = proxy(120000, RULES);
        load(launchedLongAgo, "interstitial");
        loaded = true;
        // Banner shows leave the last-ad time alone; an interstitial show sets it for both types.
        show(launchedLongAgo, "banner", "banner", "interstitial", "interstitial", "banner");
        // Launched now, this proxy fails the interstitial's 60 s since-launch rule whatever has
        // happened before.
        SuppressionRulesProxy launchedNow = proxy(0, RULES);
        show(launchedNow, "interstitial");
        loaded = false;
        // With loaded false, the interstitial load is refused by the launch rule, while the banner
        // has no launch rule and this proxy has shown nothing, so it loads.
        load(launchedNow, "interstitial", "banner");
        assertEquals(asList("load interstitial", "show banner", "show banner", "show interstitial",
                "showStarted interstitial Show suppressed", "showStarted banner Show suppressed",
                "showStarted interstitial Show suppressed", "loadStarted interstitial Load suppressed", "load banner"), log);
    }

    @Test
    public void customPropertySuppressesAndEvaluatorErrorLetsAdsThrough() {
        // suppressWhen lists, for each custom property, the values that suppress; payer true
        // blocks banners only, and interstitials have no rules, so they load.
        SuppressionRulesProxy proxy = proxy(0, map("suppressionRules",
                map("banner", map("suppressWhen", map("payer", asList(true))))));
        proxy.setCustomProperties(map("payer", true));
        load(proxy, "banner", "interstitial");
        loaded = true;
        show(proxy, "banner");
        proxy.setCustomProperties(map("payer", false));
        show(proxy, "banner");
        // An object the script cannot turn into a string makes it throw.
        proxy.setCustomProperties(map("payer", map("toString", 1)));
        show(proxy, "banner");
        loaded = false;
        // After the evaluator error the load goes through as well; together with the show above,
        // this gives the two CHECK.FAILED log lines counted below.
        load(proxy, "banner");
        assertEquals(asList("setCustomProperties {payer=true}", "loadStarted banner Load suppressed", "load interstitial",
                "showStarted banner Show suppressed", "setCustomProperties {payer=false}", "show banner",
                "setCustomProperties {payer={toString=1}}", "show banner", "load banner"), log);
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("SUPPRESSION_RULES.CHECK.FAILED")).count());
    }

    @Test
    public void passesThroughOrAnswersWithoutEvaluating() {
        // The copy carries a disabled entry that switches suppression off, while the rules
        // themselves stay in place.
        Map<String, Object> disabled = new HashMap<>(RULES);
        disabled.put("disabled", map("suppressionRules", true));
        SuppressionRulesProxy off = proxy(0, disabled);
        SuppressionRulesProxy on = proxy(0, RULES);
        off.show("interstitial", "p", null);
        // The enabled proxy answers "Not ready" rather than "Show suppressed", so readiness is
        // decided before any rule is evaluated.
        on.show("interstitial", "p", null);
        // Rewarded has no rules and is forwarded.
        on.load("rewarded", "p", null);
        loaded = true;
        off.load("interstitial", "p", null);
        // The ad is already loaded, so the proxy replies loadFinished with no error itself,
        // forwarding nothing and ignoring the launch rule.
        on.load("interstitial", "p", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("show interstitial", "showStarted interstitial Not ready", "load rewarded",
                "load interstitial", "loadFinished interstitial null"), log);
    }

    /**
     * launchedAgo is subtracted from the current time to give the launch timestamp, so 120000
     * means launched two minutes ago.
     */
    private SuppressionRulesProxy proxy(long launchedAgo, Map<String, Object> gluAds) {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SuppressionRulesProxy proxy = new SuppressionRulesProxy(() -> activity, map("csdk", map("gluAds", gluAds)),
                System.currentTimeMillis() - launchedAgo);
        // The fake logs the method name and its first argument, which is the ad type for load and
        // show.
        proxy.init((IAdvertising) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAdvertising.class}, (o, m, a) -> {
            if (m.getName().equals("isLoaded"))
                return loaded;
            if (!m.getName().equals("setAdvertisingListener"))
                log.add(m.getName() + " " + a[0]);
            return null;
        }));
        proxy.setAdvertisingListener((IAdvertisingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAdvertisingListener.class}, (o, m, a) -> {
            PlacementEvent e = (PlacementEvent) a[0];
            log.add(e.status + " " + e.advertisementType + " " + (e.error == null ? null : e.error.getMessage()));
            return null;
        }));
        return proxy;
    }

    /**
     * The looper is idled after every call so that anything the proxy posts to the main thread is
     * logged before the next call.
     */
    private void load(SuppressionRulesProxy proxy, String... types) {
        for (String type : types) {
            proxy.load(type, "p", null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show(SuppressionRulesProxy proxy, String... types) {
        for (String type : types) {
            proxy.show(type, "p", null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * missing value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
