/*
 * Creates and loads a new MoPub interstitial on each loadMoPubAd call, always in the activity
 * resolved at construction. The kill switch and the debug and custom settings are put into one
 * local-extras map when the manager is built, and every interstitial is given that map, so the
 * adapters find them under "kill-switch", "debug-settings" and "custom-settings". When a
 * BidMachine request is given, its data is appended to the interstitial's local extras before the
 * load starts.
 */
package csdk.gluads.mopub;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.mobileads.BidMachineUtils;
import com.mopub.mobileads.MoPubInterstitial;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.KillSwitch;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import io.bidmachine.AdRequest;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Loads MoPub interstitials; the adapters read the settings from the local extras.
 */
public class MoPubInterstitialManager {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final Activity mActivity;
    private final Map<String, Object> mLocalExtras = Common.createMap();

    public MoPubInterstitialManager(Callable<Activity> activityReceiver, KillSwitch killSwitch, DebugSettings debugSettings, CustomSettings customSettings) {
        // mActivity is set once here and used for every interstitial this manager creates.
        mActivity = Common.call(activityReceiver);
        mLocalExtras.put("kill-switch", killSwitch);
        mLocalExtras.put("debug-settings", debugSettings);
        mLocalExtras.put("custom-settings", customSettings);
    }

    /**
     * A null bid request means a plain MoPub load.
     */
    public void loadMoPubAd(String placement, String adUnitID, Map<String, Object> extra, AdRequest bidMachineRequest) {
        // The "bid" value is true when a BidMachine request is attached.
        mLog.d("INTERSTITIAL.LOAD", "n", placement, "l", "moPub", "bid", bidMachineRequest != null);
        MoPubInterstitial interstitial = new MoPubInterstitial(mActivity, adUnitID);
        // A null or empty keywords value leaves the interstitial without keywords.
        String keywords = (String) Common.get(extra, "keywords");
        if (!TextUtils.isEmpty(keywords)) {
            interstitial.setKeywords(keywords);
        }
        interstitial.setLocalExtras(mLocalExtras);
        // Done after setLocalExtras so the bid data is added to the extras the interstitial holds,
        // instead of being replaced when they are set.
        if (bidMachineRequest != null) {
            BidMachineUtils.appendRequest(interstitial.getLocalExtras(), bidMachineRequest);
        }
        interstitial.load();
    }
}
