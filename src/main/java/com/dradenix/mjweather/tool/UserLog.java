package com.dradenix.mjweather.tool;

import android.util.Log;

/**
 * The log that the SDK keeps for the partner app, under the "MJWeatherSDK" tag; it writes once
 * init has run.
 */
public class UserLog {
    private static final String TAG = "MJWeatherSDK";
    /**
     * Once init has run, nothing here turns logging off again.
     */
    private static boolean sStarted = false;

    public static void init() {
        sStarted = true;
    }

    public static void log(String tag, String message) {
        if (sStarted) {
            // Every line goes under the one TAG, with the caller's tag as a prefix.
            Log.d(TAG, tag + ": " + message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (sStarted) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    public static void logError(String tag, String message) {
        if (sStarted) {
            Log.e(TAG, tag + ": " + message);
        }
    }
}
