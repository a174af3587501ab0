// Stand-in for the Tapjoy SDK's Tapjoy entry point: connected unless setConnected(false) says otherwise (a test
// hook), accepts any user id, hands out placements and keeps the user id and the activity the offer wall shows over.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
    private static boolean sConnected = true;
    private static boolean sSessionStarted;
    private static String sUserId;
    static Activity sActivity;

    public static void setConnected(boolean connected) {
        sConnected = connected;
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void startSession() {
        sSessionStarted = true;
    }

    public static void endSession() {
        sSessionStarted = false;
    }

    public static boolean isSessionStarted() {
        return sSessionStarted;
    }

    public static void setUserID(String userId, TJSetUserIDListener listener) {
        sUserId = userId;
        listener.onSetUserIDSuccess();
    }

    public static String getUserID() {
        return sUserId;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
