/*
 * Stores the SDK's registration ids, their registration times and the request settings in the
 * mjweather_process_prefer file, keyed by KeyConstant. Unlike ActivityLifePrefer, this class has a
 * public constructor, so each caller builds its own instance over the same file.
 */
package com.dradenix.mjweather.tool;

import android.content.Context;

import com.dradenix.tool.AppDelegate;

import java.util.Locale;

/**
 * The SDK's own settings: the registered ids with their times, and the values sent with requests.
 */
public class ProcessPrefer extends BaseProcessSafePreference {
    public enum KeyConstant implements IPreferKey {
        /**
         * USER_TOKEN, APP_ID, CHANNEL, SESSION_ID, LANGUAGE and REGION have only getters here,
         * while REG_TIME, UAID, UAID_REG_TIME and DOT_LAST_EVENT_UPLOAD_TIME have only setters.
         */
        USER_ID, REG_TIME, UAID, UAID_REG_TIME, USER_TOKEN, APP_ID, CHANNEL, SESSION_ID, LANGUAGE, REGION,
        DOT_LAST_EVENT_UPLOAD_TIME
    }

    public ProcessPrefer() {
        super(AppDelegate.getAppContext(), true, true);
    }

    @Override
    public String getPreferFileName() {
        return "mjweather_process_prefer";
    }

    @Override
    public int getPreferMode() {
        return Context.MODE_PRIVATE;
    }

    public String getUserId() {
        return getString(KeyConstant.USER_ID, "");
    }

    public void setUserId(String userId) {
        setString(KeyConstant.USER_ID, userId);
    }

    public void setRegTime(long regTime) {
        // Times are stored through setLong rather than setString.
        setLong(KeyConstant.REG_TIME, regTime);
    }

    public void setUaid(String uaid) {
        setString(KeyConstant.UAID, uaid);
    }

    public void setUaidRegTime(long regTime) {
        setLong(KeyConstant.UAID_REG_TIME, regTime);
    }

    public void setDotLastEventUploadTime(long time) {
        setLong(KeyConstant.DOT_LAST_EVENT_UPLOAD_TIME, time);
    }

    public String getUserToken() {
        return getString(KeyConstant.USER_TOKEN, "");
    }

    public String getAppId() {
        return getString(KeyConstant.APP_ID, "");
    }

    public String getChannel() {
        return getString(KeyConstant.CHANNEL, "");
    }

    public String getSessionId() {
        return getString(KeyConstant.SESSION_ID, "");
    }

    public String getLanguage() {
        // Unset values fall back to the device locale, so en_US gives "en" here and "US" in
        // getRegion.
        return getString(KeyConstant.LANGUAGE, Locale.getDefault().getLanguage());
    }

    public String getRegion() {
        return getString(KeyConstant.REGION, Locale.getDefault().getCountry());
    }
}
