/*
 * Reports each event to Umeng analytics under an id built from the tag name, attaching the
 * entity's parameter string when there is one.
 */
package com.dradenix.mjweather.youmeng;

import android.text.TextUtils;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.statistics.IEVENT_TAG;
import com.dradenix.tool.AppDelegate;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

class UmengEventHandler implements EventHandler {
	public void reportEvent(IEVENT_TAG event, String umengParams){
		MJLogger.debug("Umeng", "Umeng event tag name = " + event.name());
		if(TextUtils.isEmpty(umengParams)){//无参数
			// Locale.CHINA fixes the lower-casing so it does not depend on the device locale; for
			// example, tag API_AQI is reported as "5_api_aqi".
			MobclickAgent.onEvent(AppDelegate.getAppContext(), "5_" + event.name().toLowerCase(Locale.CHINA));
		}else{
			MobclickAgent.onEvent(AppDelegate.getAppContext(), "5_" + event.name().toLowerCase(Locale.CHINA), umengParams);
		}
	}
	@Override
	public void onEvent(EventEntity entity) {
		String umengParas = null;
		// Without EventParams, umengParas stays null, so reportEvent takes the no-parameter
		// branch.
		if(entity.mEventParams != null)
			umengParas = entity.mEventParams.getUmengParam();
		reportEvent(entity.mEventTag, umengParas);
	}
}
