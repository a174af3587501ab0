/*
 * Loads MoPub rewarded videos through MoPub's static MoPubRewardedVideoManager, which the
 * constructor initialises with the activity and a VideoAdsMediationSettings holding the kill
 * switch, the debug settings and the custom settings. Each loadMoPubAd builds request parameters
 * from the "keywords" extra and the user id, adds a BidMachine request to their local extras when
 * one is given, and asks MoPub to load the ad unit. Apart from its logger, the manager keeps no
 * state of its own.
 */
package csdk.gluads.mopub;

import android.app.Activity;

import com.mopub.common.MediationSettings;
import com.mopub.mobileads.BidMachineUtils;
import com.mopub.mobileads.MoPubRewardedVideoManager;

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
 * Loads MoPub rewarded videos for a user; the settings reach the adapters as MoPub's global
 * rewarded-video mediation settings.
 */
public class MoPubRewardedInterstitialManager {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    public MoPubRewardedInterstitialManager(Callable<Activity> activityReceiver, KillSwitch killSwitch, DebugSettings debugSettings, CustomSettings customSettings) {
        // Must run before loadMoPubAd, since loading goes through the MoPub manager that is
        // initialised here.
        MoPubRewardedVideoManager.init(Common.call(activityReceiver),
                new VideoAdsMediationSettings(killSwitch, debugSettings, customSettings));
    }

    /**
     * A null bid request means a plain MoPub load; the user id is the MoPub customer id.
     */
    public void loadMoPubAd(String placement, String adUnitID, Map<String, Object> extra, AdRequest bidMachineRequest, String userId) {
        // The "bid" value is true when a BidMachine request is attached.
        mLog.d("REWARDED_INTERSTITIAL.LOAD", "n", placement, "l", "moPub", "bid", bidMachineRequest != null);
        MoPubRewardedVideoManager.RequestParameters parameters =
                new MoPubRewardedVideoManager.RequestParameters((String) Common.get(extra, "keywords"), userId);
        if (bidMachineRequest != null) {
            // The bid request goes into the parameters' local extras, which MoPub receives
            // together with the load below.
            BidMachineUtils.appendRequest(parameters.localExtras, bidMachineRequest);
        }
        MoPubRewardedVideoManager.loadVideo(adUnitID, parameters);
    }

    /**
     * A plain holder whose public final fields let the adapters read the three settings.
     */
    public static class VideoAdsMediationSettings implements MediationSettings {
        public final KillSwitch killSwitch;
        public final DebugSettings debugSettings;
        public final CustomSettings customSettings;

        public VideoAdsMediationSettings(KillSwitch killSwitch, DebugSettings debugSettings, CustomSettings customSettings) {
            this.killSwitch = killSwitch;
            this.debugSettings = debugSettings;
            this.customSettings = customSettings;
        }
    }
}
