/*
 * Public static wrapper over MJStatistics and RegisterManager. The init variants can set MJLogger
 * output first and then delegate. The event overloads fill in defaults (count 0L, optStr "")
 * before calling recordEvent.
 */
package com.dradenix.mjweather.statistics;

import android.content.Context;

import com.dradenix.mjweather.callback.RegisterCallback;
import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.manager.RegisterManager;

public class MJStatisticsTool {
    private static final String TAG = "MJStatisticsTool";

    public static void init(Context context) {
        MJStatistics.init(context);
    }

    public static void init(Context context,boolean isShowLog) {
        // The logging flag is set before init, so messages logged during init follow it.
        MJLogger.setLogEnabled(isShowLog);
        MJStatistics.init(context);
    }

    public static void preInit(Context context,boolean isShowLog) {
        MJLogger.setLogEnabled(isShowLog);
        MJStatistics.preInit(context);
    }
    public static void register(RegisterCallback callback) {
        RegisterManager.requestUserId(callback);
    }


    public static boolean checkUIDValid() {
        return RegisterManager.isUserIdLoaded();
    }

    public static void eventUpload() {
        MJStatistics.forceUploadEvents();
    }

    /**
     * Overloads without params pass no varargs, so recordEvent gets an empty array, not null, and
     * sends through the JSON path.
     */
    public static void event(String gid, String eid, long count) {
        MJStatistics.recordEvent(gid, eid, count, "");
    }

    public static void event(String gid, String eid, String optStr) {
        MJStatistics.recordEvent(gid, eid, 0L, optStr);
    }


    public static void event(String gid, String eid, long count, String optStr) {
        MJStatistics.recordEvent(gid, eid, count, optStr);
    }

    public static void event(String gid, String eid) {
    	MJStatistics.recordEvent(gid, eid, 0L, "");
    }

    public static void event(String gid, String eid, String optStr, String... params) {
        MJStatistics.recordEvent(gid, eid, 0L, optStr, params);
    }

    /**
     * duration goes into recordEvent's count argument, the same slot the count overloads use.
     */
    public static void event(String gid, String eid, String optStr, long duration, String... params) {
    	MJStatistics.recordEvent(gid, eid, duration, optStr, params);
    }
}
