/*
 * Turns weather responses and request outcomes into analytics events sent through EventManager.
 * notifyEventId logs one tag for each API key name found as a substring of the raw weather text,
 * then logs the city name. The request notifiers pack a success string with a city id or
 * coordinates into a JSON parameter string. uploadEventLog starts a new thread that runs
 * EventLogUploader.
 */
package com.dradenix.upload;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.provider.Weather;
import com.dradenix.mjweather.youmeng.EVENT_TAG;
import com.dradenix.mjweather.youmeng.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class EventUploader {
	/**
	 * These are matched with String.contains against the raw response text, not looked up as JSON
	 * keys, and the match is case-sensitive.
	 */
	private static final String API_SHORTRAIN = "sfc";
	private static final String API_FORECAST = "forecast";
	private static final String API_AQI = "aqi";
	private static final String API_CURRENT = "condition";
	private static final String API_24HOURS = "hourly";
	private static final String API_INDEX = "liveIndex";
	private static final String API_WARNING = "alert";
	private static final String API_TRAFFIC_CONTROLS = "limit";
	private static final String API_AIR_QUALITY_FORECAST = "aqiForecast";
	private static final String API_AIR_QUALITY_RANKING = "aqiRank";
	private static final String API_AQI_POINT = "aqiPoint";
	private static final String API_AQI_HISTORY = "aqiHistory";
	
	
	 /**
	  * Returns data.city.name from the response, reparsing each level from getString, so a nested
	  * object and a JSON-encoded string both work. Returns null when the text lacks "name" or any
	  * level is missing or malformed.
	  */
	 private static String getCityname(Weather weather) {
			if (weather == null || TextUtils.isEmpty(weather.weatherData)) {
					return null;
			}
			if (weather.weatherData.contains("name")){
				try {
					JSONObject json = new JSONObject(weather.weatherData);
					JSONObject data = new JSONObject(json.getString("data"));
					JSONObject city = new JSONObject(data.getString("city"));			
					return city.getString("name");						
				} catch (Exception e) {
					MJLogger.error("EventUploader", e);
				}
				return null;
			}
			return null;
		}
	
	

	public static void notifyEventId(Weather weather) {
		MJLogger.debug("event", "event notifyEventId ..... ");
		// weather itself must not be null; only its text is checked here.
		if (!TextUtils.isEmpty(weather.weatherData)) {
			
			//查看是否有小时雨情子项
			if (weather.weatherData.contains(API_SHORTRAIN)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_SHORTRAIN);
			}			
			//查看是否有天气预报子项
			if (weather.weatherData.contains(API_FORECAST)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_FORECAST);
			}
			
			//查看是否有空气质量子项
			if (weather.weatherData.contains(API_AQI)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_AQI);
			}
			//当前天气
			if (weather.weatherData.contains(API_CURRENT)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_CURRENT);
			}
			//24小时逐小时天气
			if (weather.weatherData.contains(API_24HOURS)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_24HOURS);
			}
			//天气指数
			if (weather.weatherData.contains(API_INDEX)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_INDEX);
			}
			//天气预警
			if (weather.weatherData.contains(API_WARNING)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_WARNING);
			}
			//交通管制
			if (weather.weatherData.contains(API_TRAFFIC_CONTROLS)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_TRAFFIC_CONTROLS);
			}	
			//空气质量预报
			if (weather.weatherData.contains(API_AIR_QUALITY_FORECAST)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_AIR_QUALITY_FORECAST);
			}			
			//空气质量排行
			if (weather.weatherData.contains(API_AIR_QUALITY_RANKING)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_AIR_QUALITY_RANKING);
			}	
			//观测点aqi
			if (weather.weatherData.contains(API_AQI_POINT)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_AQI_POINT);
			}	
			//aqi历史
			if (weather.weatherData.contains(API_AQI_HISTORY)){
				EventManager.getInstance().logEvent(EVENT_TAG.API_AQI_HISTORY);
			}
		
			// 城市名上传
			String cityName = getCityname(weather);
			// The city event is logged even when getCityname returned null.
			EventManager.getInstance().logEventWithParams(EVENT_TAG.API_CITY,
					cityName);
		}


	}
	public static void notifyReqCityId(String success,int cityId) {
		try {
			// Example: success "true" and cityId 5 produce the parameter string
			// {"success":"true","cityId":5}.
			JSONObject json = new JSONObject();
			json.put("success", success);
			json.put("cityId", cityId);
			EventManager.getInstance().logEventWithParams(EVENT_TAG.API_REQ_CITYID, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	public static void notifyReqCityIdDetail(String success,int cityId) {
		try {
			 // The Detail variants add a catch-all, so any runtime exception from logging is
			 // printed instead of reaching the caller.
			 notifyReqCityId(success,cityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void notifyReqLocation(String success,double lat,double lon) {
		try {
			JSONObject json = new JSONObject();
			json.put("success", success);
			json.put("lat", lat);
			json.put("lon", lon);
			EventManager.getInstance().logEventWithParams(EVENT_TAG.API_REQ_LOCATION, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void notifyReqLocationDetail(String success,double lat,double lon) {
		try {
			notifyReqLocation(success,lat,lon);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void uploadEventLog() {
		// Each call starts its own new thread. Concurrent uploads queue on AbsEventLogWriter.lock
		// inside flushEventLog.
		new Thread(new EventLogUploader()).start();
	}


}
