/*
 * Puts a Tapjoy offer wall behind the shared advertising interface, and only showing it does real
 * work: loading and caching calls do nothing, isLoaded reports true and getReward returns null. A
 * show request is checked for a Tapjoy connection, a mapped placement id and a stored user id. It
 * then registers that id with Tapjoy, shows a loading screen and requests placement content. An
 * inner listener turns Tapjoy placement callbacks into PlacementEvent reports sent to whichever
 * listener is currently set. Pause and resume end and start the Tapjoy session only while Tapjoy
 * reports itself connected.
 */
package csdk.gluads.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import csdk.gluads.GemsDataUtil;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class TapjoyOfferWallManager implements IAdvertising, TapjoyConnectState.Listener {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    /**
     * Never holds null: a null or detached listener is replaced by the no-op listener, so callers
     * can call mListener.get() without a null check.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);

    private final Activity mActivity;
    private final Context mApplicationContext;
    /**
     * Filled once in the constructor from the caller's map, so later changes to that map are not
     * seen here.
     */
    private final Map<String, String> mPlacementToPlacementId = Common.createMap();
    private final String mDefaultPlacementId;
    private final LoadingScreen mLoadingScreen;
    /**
     * A single map shared by every show, failure and dismiss event, so whatever a listener writes
     * into it will show up in later events.
     */
    private final Map<String, Object> mExtra;
    /**
     * Null means no usable id, and show() refuses to open the wall until setUserIdentifier or
     * internal_setGemsData stores one.
     */
    private final AtomicReference<String> mUserIdentifier;

    /**
     * Calls activitySource right away on the calling thread, and Common.call rethrows any checked
     * exception as a RuntimeException, so a failing source makes construction fail.
     */
    public TapjoyOfferWallManager(Callable<Activity> activitySource, Map<String, String> placementMap, String defaultPlacementId, LoadingScreen loadingScreen) {
        mPlacementToPlacementId.putAll(placementMap);
        mDefaultPlacementId = defaultPlacementId;
        mLoadingScreen = loadingScreen;

        mExtra = Common.createMap();
        mExtra.put("mediationNetwork", "tapjoy");

        mUserIdentifier = new AtomicReference<>(null);

        mActivity = Common.call(activitySource);
        mApplicationContext = mActivity.getApplicationContext();
    }


    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> customProperties) {
        return true;
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> customProperties) {
        mLog.d(
                "OFFER_WALL.UPDATE.USER_ID",
                "l", "tapjoy",
                "userId", userIdentifier
        );

        // An empty string is stored as null, so clearing the id with "" and clearing it with null
        // behave the same in show().
        if (TextUtils.isEmpty(userIdentifier))
            mUserIdentifier.set(null);
        else
            mUserIdentifier.set(userIdentifier);
    }

    @Override
    public void onPause() {
        // Dismissing here also affects a show still in progress: TapjoyListener.onRequestSuccess
        // sees the screen is no longer showing and reports showFinished instead of opening the
        // content.
        mLoadingScreen.dismiss();

        if (Tapjoy.isConnected())
            Tapjoy.endSession();
    }

    @Override
    public void onResume() {
        if (Tapjoy.isConnected())
            Tapjoy.startSession();
    }

    @Override
    public void destroy() {
        // Order matters: the session ends and the loading screen closes before the listener is
        // detached, and the last call only writes a log line.
        onPause();

        mListener.set(NullAdvertisingListener.INSTANCE);

        onConnectStateChange(false);
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        // noop
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
        // noop
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencyData) {
        // noop
    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> config, Map<String, Object> customProperties) {
        // noop
    }

    @Override
    public Reward getReward(String adType, String placement) {
        return null;
    }

    @Override
    public void internal_onNewSession() {
        // noop
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> customProperties) {
        mLog.d(
                "OFFER_WALL.UPDATE.GEMSDATA",
                "l", "tapjoy",
                "gemsData", gemsData
        );

        // The Base64 form of the gems data becomes the Tapjoy user id, replacing any id set
        // earlier.
        String userId = GemsDataUtil.base64Encode(gemsData);

        setUserIdentifier(userId, null);
    }

    @Override
    public void internal_updateRewardList(Map<String, Reward> list) {
        // noop
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> customProperties) {
        // noop
    }

    @Override
    public void discard(String adType, String placement, Map<String, Object> customProperties) {
        // noop
    }

    /**
     * Each failure path reports through onOfferWallShowFailed. The success path finishes
     * asynchronously inside the setUserID callback, so this method returns before any content is
     * requested.
     */
    @Override
    public void show(String adType, final String placement, Map<String, Object> customProperties) {
        mLog.d(
                "OFFER_WALL.SHOW",
                "l", "tapjoy",
                "placement", placement
        );

        // A placement missing from the map falls back to the default id. A placement mapped
        // explicitly to null yields null and fails the empty check below.
        final String placementId = Common.get(mPlacementToPlacementId, placement, mDefaultPlacementId);

        if (!Tapjoy.isConnected()) {
            onOfferWallShowFailed(placement, new Exception("Tapjoy is not connected."));

            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            onOfferWallShowFailed(placement, new IllegalArgumentException("No mapping for " + placement));
            return;
        }

        String userId = mUserIdentifier.get();
        if (TextUtils.isEmpty(userId)) {
            onOfferWallShowFailed(placement, new IllegalArgumentException("UserId is empty."));

            return;
        }

        Tapjoy.setUserID(userId, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                // Posted to the main thread because the loading screen is UI, so it may appear
                // after requestContent below has already been called.
                Common.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingScreen.show();
                    }
                });

                // Set on every show so Tapjoy presents content over this manager's activity.
                Tapjoy.setActivity(mActivity);

                TJPlacementListener tapjoyListener = new TapjoyListener(placement);
                TJPlacement tjPlacement = Tapjoy.getPlacement(placementId, tapjoyListener);

                // Sends a local broadcast whose action is the network name, so local receivers can
                // tell that a Tapjoy request is about to start.
                AdvertisingUtil.broadcastNetworkIntent(mApplicationContext, "tapjoy");

                tjPlacement.requestContent();
            }

            @Override
            public void onSetUserIDFailure(String s) {
                onOfferWallShowFailed(placement, new IllegalArgumentException("Set UserId failed: " + s));
            }
        });
    }

    @Override
    public void onConnectStateChange(boolean connecting) {
        mLog.d(
                "OFFER_WALL",
                "l", "tapjoy",
                "Tapjoy is connecting", connecting
        );
    }

    /**
     * Closes any loading screen, then reports the failure as a "showStarted" event carrying the
     * exception; a successful start is the same event with a null error.
     */
    private void onOfferWallShowFailed(String placement, Exception e) {
        mLoadingScreen.dismiss();

        mLog.e(
                "OFFER_WALL.SHOW.ERROR",
                "l", "tapjoy",
                "placement", placement,
                "e", e
        );

        mListener.get().onPlacementEvent(new PlacementEvent("offerWall", placement, "showStarted", e, mExtra));
    }

    @Override
    public void onAdvertisementImpression(String adType, String placement, Map<String, Object> config) {
        // noop
    }

    @Override
    public void onAdvertisementClick(String adType, String placement, Map<String, Object> config) {
        // noop
    }

    /**
     * Remembers the caller's placement name, which can differ from the Tapjoy placement id, so
     * events are reported under the name that show() received.
     */
    private class TapjoyListener implements TJPlacementListener {
        private final String mPlacement;

        public TapjoyListener(String placement) {
            mPlacement = placement;
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            if (placement.isContentAvailable()) {
                // A loading screen that has been set up but is no longer visible means it was
                // dismissed while waiting, for example by onPause, so the content is skipped and
                // reported as finished.
                if (mLoadingScreen.isInitialized() && !mLoadingScreen.isShowing()) {
                    onContentDismiss(placement);
                } else {
                    placement.showContent();
                }
            } else {
                // No content is treated as a failed request with a synthetic code of 0, so the
                // caller gets the same showStarted-with-error event.
                onRequestFailure(placement, new TJError(0, "Content is not available for " + placement.getName()));
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            onOfferWallShowFailed(mPlacement, new Exception(error.message));
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            // The loading screen is closed only once Tapjoy shows its content, so it covers the
            // whole wait after setUserID succeeds.
            mLoadingScreen.dismiss();

            mListener.get().onPlacementEvent(new PlacementEvent("offerWall", mPlacement, "showStarted", null, mExtra));
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            mListener.get().onPlacementEvent(new PlacementEvent("offerWall", mPlacement, "showFinished", null, mExtra));
        }

        @Override
        public void onClick(TJPlacement placement) {
            // Unlike the other events, click events carry null instead of mExtra.
            mListener.get().onPlacementEvent(new PlacementEvent("offerWall", mPlacement, "clicked", null, null));
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            // noop
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            // noop
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            // noop
        }
    }
}
