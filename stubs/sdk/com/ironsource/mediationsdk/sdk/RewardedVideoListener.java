// Stand-in for the ironSource SDK's rewarded-video listener: the one event the stand-in SDK sends (no ad to show).
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoListener {
    void onRewardedVideoAdShowFailed(String error);
}
