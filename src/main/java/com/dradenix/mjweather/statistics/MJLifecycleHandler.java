/*
 * Detects when the app moves between foreground and background by counting Activity starts and
 * stops in ActivityLifePrefer, and passes each resume and pause to MobclickAgent. A start raises
 * the start count; if the app is flagged as background and starts now exceed stops, it clears the
 * flag and calls onAppToForeground. A stop raises the stop count; once stops reach starts, it sets
 * the flag and calls onAppToBackground. All counters and the flag live in the ActivityLifePrefer
 * singleton, which is fetched lazily.
 */
package com.dradenix.mjweather.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.dradenix.mjweather.manager.MJLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity生命周期回调，通过start/stop计数判断应用前后台切换
 */
@RequiresApi(api = 14)
public class MJLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private ActivityLifePrefer lifePrefer;

    /**
     * The singleton is fetched once and cached, so every callback reads and writes the same
     * counters.
     */
    private ActivityLifePrefer getLifePrefer() {
        if (lifePrefer == null) {
            lifePrefer = ActivityLifePrefer.getInstance();
        }
        return lifePrefer;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MJLogger.info("MJLifecycleHandler", "ActivityCreated : " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int startCount = getLifePrefer().getStartCount();
        getLifePrefer().setStartCount(++startCount);
        MJLogger.info("MJLifecycleHandler",
                "ActivityStarted : " + activity.getLocalClassName() + ", start:" + startCount +
                ", stop:" + getLifePrefer().getStopCount());
        // Example: in the background with start=3 and stop=3, a new start makes start=4 > 3, so
        // the foreground change is reported; the flag is cleared, so a second start does not
        // report it again.
        if (getLifePrefer().isInBackground() && startCount > getLifePrefer().getStopCount()) {
            getLifePrefer().setInBackground(false);
            onAppToForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MJLogger.info("MJLifecycleHandler", "ActivityResumed : " + activity.getLocalClassName());
        int resumeCount = getLifePrefer().getResumeCount();
        getLifePrefer().setResumeCount(++resumeCount);
        // The resume and pause counts are only stored; the foreground decision uses start and stop
        // alone.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MJLogger.info("MJLifecycleHandler", "ActivityPaused : " + activity.getLocalClassName());
        int pauseCount = getLifePrefer().getPauseCount();
        getLifePrefer().setPauseCount(++pauseCount);
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int stopCount = getLifePrefer().getStopCount();
        getLifePrefer().setStopCount(++stopCount);
        MJLogger.info("MJLifecycleHandler",
                "ActivityStopped : " + activity.getLocalClassName() + ", start:" + getLifePrefer().getStartCount() +
                ", stop:" + stopCount);
        // Example: start=4 and stop=3, one stop makes stop=4 >= 4, so the app is marked
        // background; with start=5 the same stop leaves stop below start, because another activity
        // is still started.
        if (stopCount >= getLifePrefer().getStartCount()) {
            getLifePrefer().setInBackground(true);
            onAppToBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MJLogger.info("MJLifecycleHandler", "ActivityDestroyed : " + activity.getLocalClassName());
    }

    private void onAppToForeground() {
        MJLogger.info("MJLifecycleHandler", "MJLifecycleHandler onApp2Foreground ");

    }

    private void onAppToBackground() {
        MJLogger.info("MJLifecycleHandler", "MJLifecycleHandler onApp2Background ");
    }
}
