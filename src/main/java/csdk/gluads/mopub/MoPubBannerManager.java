/*
 * Shows one MoPub banner at a time inside a full-screen overlay layout added to the activity's
 * content view, and reports placement events to a replaceable listener. show() resolves a
 * placement to an ad unit and marks that unit as loading. It then either runs a BidMachine auction
 * first or calls loadMoPubAd directly. loadMoPubAd, on the UI thread, tears down any previous
 * banner, builds and loads a new MoPubView and positions it by slot. mShowingPlacement,
 * mLoadingAdUnitID and mClicked are shared between show, the banner callbacks, the impression
 * listener and onResume; an empty or null showing placement means no banner is being shown.
 */
package csdk.gluads.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.BidMachineUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.KillSwitch;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import io.bidmachine.AdRequest;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MoPubBannerManager implements IAdvertising {
    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    /**
     * Starts as, and falls back to, the null listener, so every mListener.get() call can be made
     * without a null check.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);

    private final Context mApplicationContext;
    private final Activity mActivity;

    /**
     * A copy of the constructor's mapping; a placement missing from it falls back to mDefaultAdId.
     */
    private final Map<String, String> mPlacementToAdUnitId = Common.createMap();
    private final String mDefaultAdId;

    /**
     * Kill switch, debug settings and custom settings, handed to every MoPubView as local extras.
     */
    private final Map<String, Object> mLocalExtras;
    /**
     * Attached to every placement event; in impression events it is merged first, so impression
     * keys with the same name overwrite it.
     */
    private final Map<String, Object> mSdkExtra;

    /**
     * The MoPub size enum derived from the pixel height is used for loadAd, while the raw pixel
     * height goes to BidMachine to pick its banner size.
     */
    private final MoPubView.MoPubAdSize mDefaultBannerHeight;
    private final int mBannerPixelHeight;
    private final boolean mShouldSendImpressionData;
    /**
     * Starts as null, which TextUtils.isEmpty treats the same as the empty string that is used
     * elsewhere for "nothing showing".
     */
    private final AtomicReference<String> mShowingPlacement;
    private final DebugSettings mDebugSettings;

    private ImpressionListener mImpressionListener;
    /**
     * Set on a banner click and read in onResume, so a showFinished event is sent once the user
     * comes back from the click.
     */
    private AtomicBoolean mClicked;
    private final boolean isBidMachineEnabled;

    private RelativeLayout mLayout;
    private MoPubView mBanner;

    /**
     * A concurrent set of ad unit IDs whose load is still in progress. show() skips any unit
     * already in it.
     */
    private Set<String> mLoadingAdUnitID;

    public MoPubBannerManager(Callable<Activity> activityReceiver,
                              Map<String, String> placementToAdUnitId,
                              String defaultAdUnitId,
                              int bannerPixelHeight,
                              KillSwitch killSwitch,
                              DebugSettings debugSettings,
                              CustomSettings customSettings,
                              boolean shouldSendImpressionData) {

        mPlacementToAdUnitId.putAll(placementToAdUnitId);
        mDefaultAdId = defaultAdUnitId;
        mDefaultBannerHeight = MoPubView.MoPubAdSize.valueOf(bannerPixelHeight);
        mBannerPixelHeight = bannerPixelHeight;

        // The application context is used for layouts, toasts and the BidMachine request; the
        // activity hosts the MoPubView and receives the overlay.
        mApplicationContext = Common.call(activityReceiver).getApplicationContext();
        mActivity = Common.call(activityReceiver);

        mLocalExtras = Common.createMap();
        mLocalExtras.put("kill-switch", killSwitch);
        mLocalExtras.put("debug-settings", debugSettings);
        mLocalExtras.put("custom-settings", customSettings);

        mDebugSettings = debugSettings;

        mSdkExtra = Common.createMap();
        mSdkExtra.put("mediationNetwork", "moPub");

        mShouldSendImpressionData = shouldSendImpressionData;
        mShowingPlacement = new AtomicReference<>();
        mImpressionListener = new MoPubImpressionListener();
        // Registered once per manager with the process-wide emitter and removed again in destroy.
        ImpressionsEmitter.addListener(mImpressionListener);
        mClicked = new AtomicBoolean(false);

        // Whether BidMachine is used is fixed once, at construction, from the kill switch.
        isBidMachineEnabled = AdapterUtil.isEnabled(killSwitch.bidMachineEnabled);
        mLoadingAdUnitID = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void destroy() {
        mClicked = null;

        mListener.set(NullAdvertisingListener.INSTANCE);
        ImpressionsEmitter.removeListener(mImpressionListener);
        mImpressionListener = null;

        // The view teardown is posted because destroyBannerAndLayout touches views and must run on
        // the UI thread.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                destroyBannerAndLayout();
            }
        });
    }

    @Override
    public void onPause() {
        // ignore
    }

    @Override
    public void onResume() {
        // Only a prior click triggers this. The placement is cleared and the flag reset
        // afterwards, so one click yields exactly one showFinished.
        if (mClicked.get()) {
            mListener.get().onPlacementEvent(new PlacementEvent(
                    "banner",
                    mShowingPlacement.get(),
                    "showFinished",
                    null,
                    mSdkExtra));
            mShowingPlacement.set("");
            mClicked.set(false);
        }
    }

    @Override
    public void discard(String adType, final String placement, Map<String, Object> extra) {
        // Cleared at once, before the posted teardown runs, so a show() that follows is not
        // rejected by its already-showing guard.
        mShowingPlacement.set("");
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                destroyBannerAndLayout();
                mLog.d("BANNER.DISCARD", "l", "moPub"
                );
                AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "discard banner");
            }
        });
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> extra) {
        // The (current) banner ad is always available.
        return true;
    }

    @Override
    public void load(String adType, final String placement, final Map<String, Object> extra) {
        mLog.d("BANNER.LOAD.NOT_SUPPORTED", "n", placement, "l", "moPub");
        AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "load banner not supported");
    }

    @Override
    public void show(String adType, String placement, final Map<String, Object> extra) {
        // Both a banner and a showing placement are required to block. After onBannerFailed clears
        // the placement, a new show is allowed even though mBanner still exists.
        if (mBanner != null && !TextUtils.isEmpty(mShowingPlacement.get())) {
            Exception ex = new IllegalStateException("Banner ad is already showing. Please discard before calling show.");
            mLog.e("BANNER.SHOW.ERROR", "n", placement, "l", "moPub", "e", ex);
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "show banner error");
            return;
        }

        // A placement with no mapping uses the default unit; only when both are empty is the error
        // below raised.
        final String newAdUnitID = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);

        if (TextUtils.isEmpty(newAdUnitID)) {
            Exception ex = new IllegalArgumentException("No mapping for " + placement + ".");
            mLog.e("BANNER.SHOW.ERROR", "n", placement, "l", "moPub", "e", ex);
            // The mapping error is reported to the listener as a showStarted event that carries
            // the exception.
            mListener.get().onPlacementEvent(new PlacementEvent("banner", placement, "showStarted", ex, mSdkExtra));
            return;
        }

        // A repeated show for a unit that is still loading is dropped silently, with no event.
        if(mLoadingAdUnitID.contains(newAdUnitID)){
            return;
        }

        // Removed by the banner listener or when the banner is destroyed; if the BidMachine path
        // never reaches loadMoPubAd, the unit stays blocked.
        mLoadingAdUnitID.add(newAdUnitID);

        if(isBidMachineEnabled){
            BidMachineMoPubManager.getBannerRequest(this, mBannerPixelHeight, mApplicationContext, placement, extra, newAdUnitID);
        } else {
            loadMoPubAd(placement, newAdUnitID, extra, null);
        }
    }

    /**
     * Called from show or from a BidMachine callback, possibly off the UI thread, so all view work
     * is posted. A null bidMachineRequest means a plain MoPub load.
     */
    public void loadMoPubAd(final String placement, final String adUnitID, final Map<String, Object> extra, final AdRequest bidMachineRequest) {

        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Destroying the old banner also removes its unit from the loading set before the
                // new banner takes over.
                destroyBannerAndLayout();

                // Set before loading so that the impression listener can attribute this banner's
                // impressions to its placement.
                mShowingPlacement.set(placement);

                mBanner = new MoPubView(mActivity);

                mBanner.setAdUnitId(adUnitID);
                // The listener captures this banner's unit and placement, so later callbacks clear
                // the right unit even if the fields have since changed.
                mBanner.setBannerAdListener(new BannerAdListener(adUnitID, placement));

                String keywords = (String) Common.get(extra, "keywords");
                if (!TextUtils.isEmpty(keywords)) {
                    mBanner.setKeywords(keywords);
                }

                mBanner.setLocalExtras(mLocalExtras);

                if(bidMachineRequest != null){
                    // The bid is attached before loadAd so MoPub can take it into account for this
                    // load.
                    BidMachineUtils.appendRequest(mBanner, bidMachineRequest);
                }

                String userDataKeywords = (String) Common.get(extra, "keyword_age");
                if (!TextUtils.isEmpty(userDataKeywords)) {
                    mBanner.setUserDataKeywords(userDataKeywords);
                }

                mBanner.loadAd(mDefaultBannerHeight);

                // The default is "top", and unrecognised values also fall back to top. Matching
                // ignores case, for example "Bottom" gives slot 5.
                String bannerSlot = ConfigUtil.getString(extra, "bannerSlot", "top");

                // Slot positions: 1 = top, 3 = center, 5 = bottom.
                if (TextUtils.isEmpty(bannerSlot)) {
                    // top
                    prepLayout(1);
                } else if (bannerSlot.equalsIgnoreCase("top")) {
                    prepLayout(1);
                } else if (bannerSlot.equalsIgnoreCase("center")) {
                    prepLayout(3);
                } else if (bannerSlot.equalsIgnoreCase("bottom")) {
                    prepLayout(5);
                } else {
                    prepLayout(1);
                }

                AdapterUtil.broadcastNetworkIntent(mApplicationContext, "moPub");

                // mLayout is non-null here because destroyBannerAndLayout nulled it above and
                // prepLayout then created a fresh one.
                mLayout.addView(mBanner);
                // The overlay fills the whole content area; the gravity set in prepLayout places
                // the banner inside it.
                mActivity.addContentView(mLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public Reward getReward(String adType, String placement) {
        return null;
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> otherData) {
        // Ignore.
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        // Ignore.
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
        // Ignore.
    }

    @Override
    public void internal_onNewSession() {
        // Ignore.
    }

    @Override
    public void internal_updateRewardList(Map<String, Reward> map) {
        // Ignore.
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adsFrequency) {
        // Ignore.
    }

    @Override
    public void internal_setGemsData(String key, Map<String, Object> data) {
        // Ignore.
    }

    @Override
    public void internal_updateCrossPromotion(String type, Map<String, Object> customParams,
                                              Map<String, Object> data) {
        // Ignore
    }

    @Override
    public void onAdvertisementImpression(String adType, String placement, Map<String, Object> extra) {
        // Ignore.
    }

    @Override
    public void onAdvertisementClick(String adType, String placement, Map<String, Object> extra) {
        // Ignore.
    }

    /**
     * Slot positions: 0 = top left, 1 = top, 2 = top right, 3 = center,
     * 4 = bottom left, 5 = bottom, 6 = bottom right.
     */
    private void prepLayout(int slot) {
        // The else branch detaches a reused layout from its old parent so it can be added again
        // without error.
        if (mLayout == null) {
            mLayout = new RelativeLayout(mApplicationContext);
        } else {
            ViewParent parent = mLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mLayout);
            }
        }

        // A slot outside 0 to 6 leaves gravity at 0.
        int gravity = 0;

        switch (slot) {
            case 0:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 1:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.CENTER;
                break;
            case 4:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 5:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case 6:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }

        mLayout.setGravity(gravity);
    }

    /**
     * Must run on the UI thread.
     */
    private void destroyBannerAndLayout() {
        // The unit ID is read before destroy so that its loading mark can be removed.
        if (mBanner != null) {
            // A destroyed banner reports nothing, so its load, if still in flight, ends here.
            mLoadingAdUnitID.remove(mBanner.getAdUnitId());
            mBanner.destroy();
            mBanner = null;
        }

        if (mLayout != null) {
            ViewParent parent = mLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mLayout);
            }
            // The banner view is removed from the layout and the layout hidden before both
            // references are dropped.
            mLayout.removeAllViews();
            mLayout.setVisibility(View.GONE);
            mLayout = null;
        }
    }

    private class BannerAdListener implements MoPubView.BannerAdListener {
        private final String mPlacement;
        private final String mAdUnitID;
        BannerAdListener(String adUnitID, String placement) {
            mPlacement = placement;
            mAdUnitID = adUnitID;
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // The load is finished, so this unit may be shown again.
            mLoadingAdUnitID.remove(mAdUnitID);
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            mLoadingAdUnitID.remove(mAdUnitID);
            // Clearing the placement stops impression reporting for this banner and lets a new
            // show() pass its guard.
            mShowingPlacement.set("");
            Exception ex = new Exception("Failed to show ad: " + errorCode.toString());
            mLog.e("BANNER.SHOW.ERROR", "n", mPlacement, "l", "moPub", "e", ex);
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "show banner error");
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            mLog.d("BANNER.SHOW.OK", "n", mPlacement, "l", "moPub");
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "show banner ad");
            // On a click, showStarted and then clicked are sent, in that order, and mClicked is
            // armed for onResume.
            mListener.get().onPlacementEvent(new PlacementEvent("banner", mPlacement, "showStarted", null, mSdkExtra));
            mLog.d("BANNER.CLICK", "n", mPlacement, "l", "moPub");
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "banner click");
            mListener.get().onPlacementEvent(new PlacementEvent("banner", mPlacement, "clicked", null, mSdkExtra));
            mClicked.set(true);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            // ignore
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            // ignore
        }
    }

    /**
     * Receives impressions for every MoPub unit; only those of the showing banner's unit are
     * reported, under its placement.
     */
    private class MoPubImpressionListener implements ImpressionListener{
        @Override
        public void onImpression(String adUnitId, ImpressionData impressionData) {
            // Impressions are reported only when sending is enabled, data is present, a placement
            // is showing and the unit matches the current banner's unit.
            if (!mShouldSendImpressionData
                    || impressionData == null
                    || TextUtils.isEmpty(mShowingPlacement.get())
                    || mBanner == null
                    || !TextUtils.equals(adUnitId, mBanner.getAdUnitId())) {
                return;
            }

            Map<String, Object> finalData = Common.createMap();
            finalData.putAll(mSdkExtra);
            // The impression JSON becomes a map merged over the SDK extras; for example, a key
            // also present in mSdkExtra takes the impression's value.
            Map<String, Object> impressionMap = JsonUtil.toMap(impressionData.getJsonRepresentation());
            mLog.d("BANNER.IMPRESSION.DATA", "n", mShowingPlacement.get(),  "d", impressionMap);
            finalData.putAll(impressionMap);
            mListener.get().onPlacementEvent(new PlacementEvent("banner", mShowingPlacement.get(), "showStarted", null, finalData));
        }
    }

}
