/*
 * Static helpers that send in-process broadcasts through LocalBroadcastManager, so only receivers
 * in the same app see them.
 */
package csdk.gluads.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import csdk.gluads.PrivacyStatus;
import csdk.gluads.impl.AdvertisingImpl;

public class AdvertisingUtil {
    /**
     * True on Android 5.0 (API 21) and later.
     */
    public static boolean isAPIEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The string is the action of an Intent with no extras.
     */
    public static void broadcastNetworkIntent(Context context, String intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    /**
     * Updates the stored privacy stage first, then broadcasts an action built as
     * "privacy.stage.<stage>.<networkKey>"; for example stage "consent" and key "tapjoy" give
     * "privacy.stage.consent.tapjoy".
     */
    public static void updatePrivacyInfoAndBroadcast(Context context, String networkKey, String stage, IAction1<PrivacyStatus> callback, AdvertisingImpl advertisingImpl) {
        advertisingImpl.setAdvertisingPrivacyStage(networkKey, stage, callback);
        broadcastNetworkIntent(context, "privacy.stage." + stage + "." + networkKey);
    }

    /**
     * Same as broadcastNetworkIntent, but with the ad unit id and markup attached as the extras
     * "adUnitID" and "adMarkup".
     */
    public static void broadcastAdMarkup(Context context, String intent, String adUnitID, String adMarkup) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        Intent adMarkupIntent = new Intent(intent);
        adMarkupIntent.putExtra("adUnitID", adUnitID);
        adMarkupIntent.putExtra("adMarkup", adMarkup);

        localBroadcastManager.sendBroadcast(adMarkupIntent);
    }
}
