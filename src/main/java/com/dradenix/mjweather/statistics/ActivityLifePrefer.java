/*
 * Keeps activity lifecycle counters and a background flag in the mjweather_activity_life
 * preferences file, through one shared instance that is created lazily under the class lock. Every
 * value is stored as a string: counts are written with String.valueOf and read with
 * Integer.parseInt, and the flag is read with Boolean.parseBoolean.
 */
package com.dradenix.mjweather.statistics;

import android.content.Context;

import com.dradenix.mjweather.tool.BaseProcessSafePreference;
import com.dradenix.mjweather.tool.IPreferKey;
import com.dradenix.tool.AppDelegate;

/**
 * The activity start, stop, resume and pause counts and the background flag, kept in preferences.
 */
public class ActivityLifePrefer extends BaseProcessSafePreference {
    /**
     * The enum constants serve as the preference keys.
     */
    private enum KeyConstant implements IPreferKey {
        START_COUNT, STOP_COUNT, RESUME_COUNT, PAUSE_COUNT, IN_BACKGROUND
    }

    private static ActivityLifePrefer sInstance;

    private ActivityLifePrefer() {
        super(AppDelegate.getAppContext(), true);
    }

    public static synchronized ActivityLifePrefer getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLifePrefer();
        }
        return sInstance;
    }

    @Override
    public String getPreferFileName() {
        return "mjweather_activity_life";
    }

    @Override
    public int getPreferMode() {
        return Context.MODE_PRIVATE;
    }

    public int getStartCount() {
        return getCount(KeyConstant.START_COUNT);
    }

    /**
     * Overwrites the stored count; an increment takes a separate get and set.
     */
    public void setStartCount(int count) {
        setString(KeyConstant.START_COUNT, String.valueOf(count));
    }

    public int getStopCount() {
        return getCount(KeyConstant.STOP_COUNT);
    }

    public void setStopCount(int count) {
        setString(KeyConstant.STOP_COUNT, String.valueOf(count));
    }

    public int getResumeCount() {
        return getCount(KeyConstant.RESUME_COUNT);
    }

    public void setResumeCount(int count) {
        setString(KeyConstant.RESUME_COUNT, String.valueOf(count));
    }

    public int getPauseCount() {
        return getCount(KeyConstant.PAUSE_COUNT);
    }

    public void setPauseCount(int count) {
        setString(KeyConstant.PAUSE_COUNT, String.valueOf(count));
    }

    public boolean isInBackground() {
        // Defaults to "false" when unset, and any stored text other than "true", ignoring case,
        // also reads as false.
        return Boolean.parseBoolean(getString(KeyConstant.IN_BACKGROUND, "false"));
    }

    public void setInBackground(boolean inBackground) {
        setString(KeyConstant.IN_BACKGROUND, String.valueOf(inBackground));
    }

    private int getCount(IPreferKey key) {
        // An unset key reads as 0; stored text that is not an integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(key, "0"));
    }
}
