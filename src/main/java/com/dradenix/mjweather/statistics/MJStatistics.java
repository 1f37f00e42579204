/*
 * Wires up event statistics. init sets the app context only if none is set yet, initializes
 * UserLog and EventManager with the SDK channel, and registers one static MJLifecycleHandler on
 * the Application. recordEvent wraps the ids in an EventTag and sends it to EventManager, with or
 * without JSON params. forceUploadEvents calls EventUploader directly.
 */
package com.dradenix.mjweather.statistics;

import android.app.Application;
import android.content.Context;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.request.MJWeatherSDK;
import com.dradenix.mjweather.tool.UserLog;
import com.dradenix.mjweather.youmeng.EventManager;
import com.dradenix.mjweather.youmeng.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.upload.EventUploader;

public class MJStatistics {
    /**
     * A single static handler lets the unregister-then-register step in init and preInit find and
     * remove the same object it added before.
     */
    private static final MJLifecycleHandler LIFECYCLE_HANDLER = new MJLifecycleHandler();

    public static void init(Context context) {
        if (AppDelegate.getAppContext() == null)
            AppDelegate.initContext(context);
        UserLog.init();

        EventManager.getInstance().init(AppDelegate.getAppContext(), MJWeatherSDK.CHANNEL);

        // Only an Application context gets lifecycle tracking; any other Context still initializes
        // events. Unregistering first keeps repeated init calls from adding the handler twice.
        if (context instanceof Application) {
            ((Application)context).unregisterActivityLifecycleCallbacks(LIFECYCLE_HANDLER);
            ((Application)context).registerActivityLifecycleCallbacks(LIFECYCLE_HANDLER);
        }
    }
    /**
     * Unlike init, this always overwrites the app context and calls EventManager.preInit; init and
     * preInit share one handler, registered once per Application, so no start or stop counts twice.
     */
    public static void preInit(Context context) {
        AppDelegate.initContext(context);
        EventManager.getInstance().preInit(AppDelegate.getAppContext(), MJWeatherSDK.CHANNEL);
        if (context instanceof Application) {
            ((Application)context).unregisterActivityLifecycleCallbacks(LIFECYCLE_HANDLER);
            ((Application)context).registerActivityLifecycleCallbacks(LIFECYCLE_HANDLER);
        }
    }

    public static void forceUploadEvents() {
        EventUploader.uploadEventLog();
        MJLogger.info("checkEventUpload at time", "force upload event, last upload over 24h");
    }

    public static void recordEvent(String eventID, String funTag, long count, String optStr, String... params) {
        // params is null only when a caller passes an explicit null array; a varargs call with no
        // extra arguments passes an empty array, which takes the JSON branch.
        if (params == null) {
            EventManager.getInstance().logEventWithDuration(new EventTag(eventID, funTag), optStr, count);
        } else {
            EventManager.getInstance().logEventWithDurationAndJson(new EventTag(eventID, funTag), optStr, count, EventParams.getProperty(params));
        }
    }
}
