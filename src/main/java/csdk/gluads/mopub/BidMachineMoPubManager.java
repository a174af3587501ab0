/*
 * Runs a BidMachine pre-bid auction for each ad format and then always hands control back to the
 * matching MoPub manager through its loadMoPubAd method. On success the manager gets the completed
 * request; on failure or expiry it gets null, so the MoPub load goes ahead either way, just
 * without a bid attached. The three static methods share no state. Each one builds a request whose
 * listener captures the caller's arguments, then starts the auction; the listener callbacks are
 * the only way control returns to the caller.
 */
package csdk.gluads.mopub;

import android.content.Context;

import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BidMachineMoPubManager {

    /**
     * Placement, ad unit and extra are captured unchanged by the listener and passed through to
     * loadMoPubAd in every outcome.
     */
    public static void getInterstitialRequest(final MoPubInterstitialManager moPubInterstitialManager, final Context context, final String placement, final String adUnitID, final Map<String, Object> extra){
        InterstitialRequest request = new InterstitialRequest.Builder()
                .setListener(new InterstitialRequest.AdRequestListener() {
                    @Override
                    public void onRequestSuccess(InterstitialRequest interstitialRequest, AuctionResult auctionResult) {
                        // The winning request is passed on so the manager can attach it to the
                        // MoPub ad before loading.
                        moPubInterstitialManager.loadMoPubAd(placement, adUnitID, extra, interstitialRequest);
                    }

                    @Override
                    public void onRequestFailed(InterstitialRequest interstitialRequest, BMError bmError) {
                        // A null request tells the manager to load a plain MoPub ad with no bid.
                        moPubInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }

                    @Override
                    public void onRequestExpired(InterstitialRequest interstitialRequest) {
                        // Expiry is handled exactly like failure.
                        moPubInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }
                })
                .build();
        // Starts the auction; the result arrives later through the listener built above, not as a
        // return value.
        request.request(context);
    }

    /**
     * Unlike the other two methods, this one takes the ad unit ID last and also takes the banner
     * height.
     */
    public static void getBannerRequest(final MoPubBannerManager moPubBannerManager, final int bannerHeight, final Context context, final String placement, final Map<String, Object> extra, final String adUnitID) {
        // The 320x50 default covers any height the switch does not match, for example 100 gives
        // 320x50. Matching is by exact value: 90 gives 728x90 and 250 gives 300x250.
        BannerSize size = BannerSize.Size_320x50;
        switch (bannerHeight) {
            case 50:
                size = BannerSize.Size_320x50;
                break;
            case 90:
                size = BannerSize.Size_728x90;
                break;
            case 250:
                size = BannerSize.Size_300x250;
                break;
        }
        BannerRequest bannerRequest = new BannerRequest.Builder()
                .setSize(size)
                .setListener(new BannerRequest.AdRequestListener() {
                    @Override
                    public void onRequestSuccess(BannerRequest bannerRequest, AuctionResult auctionResult) {
                        moPubBannerManager.loadMoPubAd(placement, adUnitID, extra, bannerRequest);
                    }

                    @Override
                    public void onRequestFailed(BannerRequest bannerRequest, BMError bmError) {
                        moPubBannerManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }

                    @Override
                    public void onRequestExpired(BannerRequest bannerRequest) {
                        moPubBannerManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }
                })
                .build();
        bannerRequest.request(context);
    }

    /**
     * Here the ad unit ID comes before the placement. userId is forwarded unchanged to all three
     * outcomes.
     */
    public static void getRewardedRequest(final MoPubRewardedInterstitialManager moPubRewardedInterstitialManager, final Context context, final String adUnitID, final String placement, final Map<String, Object> extra, final String userId) {
        RewardedRequest rewardedRequest = new RewardedRequest.Builder()
                .setListener(new RewardedRequest.AdRequestListener() {
                    @Override
                    public void onRequestSuccess(RewardedRequest rewardedRequest, AuctionResult auctionResult) {
                        moPubRewardedInterstitialManager.loadMoPubAd(placement, adUnitID, extra, rewardedRequest, userId);
                    }

                    @Override
                    public void onRequestFailed(RewardedRequest rewardedRequest, BMError bmError) {
                        moPubRewardedInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null, userId);
                    }

                    @Override
                    public void onRequestExpired(RewardedRequest rewardedRequest) {
                        moPubRewardedInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null, userId);
                    }
                })
                .build();
        rewardedRequest.request(context);
    }

}
