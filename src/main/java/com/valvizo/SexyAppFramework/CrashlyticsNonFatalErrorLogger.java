/*
 * A message-only call builds a new Exception here, so its stack trace starts in this class and not
 * at the caller's error site.
 */
package com.valvizo.SexyAppFramework;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Records handled errors as non-fatal reports with crash reporting.
 */
public final class CrashlyticsNonFatalErrorLogger {
    private CrashlyticsNonFatalErrorLogger() {
    }

    public static void LogNonFatalError(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void LogNonFatalError(String message) {
        LogNonFatalError(new Exception(message));
    }
}
