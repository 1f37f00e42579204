/*
 * Wraps android.util.Log behind one static switch: every method checks sLogEnabled first, so
 * nothing is written until setLogEnabled(true) is called, and setLogEnabled(false) silences it
 * again. Messages pass through String.valueOf, so a null message prints as "null".
 */
package com.dradenix.mjweather.manager;

import android.util.Log;

/**
 * The SDK's debug log: android.util.Log, written only while logging is enabled.
 */
public class MJLogger {
    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void debug(String tag, String message) {
        if (sLogEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        if (sLogEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void warn(String tag, String message) {
        if (sLogEnabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        if (sLogEnabled) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        if (sLogEnabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, Throwable throwable) {
        if (sLogEnabled) {
            // Uses the throwable's toString as the message and also passes the throwable, so Log
            // appends its stack trace.
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }
}
