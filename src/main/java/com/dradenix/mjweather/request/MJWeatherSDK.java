/*
 * Fetches weather JSON over HTTPS, either for a coordinate pair or for a city id. Each request is
 * signed with the stored password and a fresh timestamp. The public getWeatherData overloads check
 * the listener and the network, then hand a task that holds this instance to MJPools. The
 * package-level checkUserIdAndGet… methods start user-id registration if it is still pending, then
 * send the request. A successful response goes to the listener first. It is then cached through
 * WeatherOperate by trying an update and inserting when no row matched. Each outcome is reported
 * to EventUploader as "0", "-5" or the HTTP error code.
 */
package com.dradenix.mjweather.request;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjweather.callback.RequestCallback;
import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.manager.RegisterManager;
import com.dradenix.mjweather.provider.Weather;
import com.dradenix.mjweather.provider.WeatherOperate;
import com.dradenix.mjweather.tool.DeviceTool;
import com.dradenix.mjweather.tool.HttpUtil;
import com.dradenix.mjweather.tool.UserLog;
import com.dradenix.mjweather.tool.Util;
import com.dradenix.thread.MJPools;
import com.dradenix.upload.EventUploader;

/**
 * 天气数据sdk
 */
public class MJWeatherSDK {
	public static String FAKE_APP_VERSION = "1001010000";
	
	public static final String CHANNEL = "4045";
	public static final String PACKAGE_NAME = "com.dradenix.mjweather.provider";
	private String mToken;
	private String mPassword;

	private static final int EXPIRE_SHORT_TIME = 5;

	private static final String BASE_SHORT_URL = "https://api.forecast.example/whapi/json/lbsweather?timestamp=";
	private static final String BASE_WEATHER_URL_CITYID = "https://api.forecast.example/whapi/json/weather?timestamp=";
	private static final String TAG = "WeatherAar";

	/**
	 * An empty or null token or password throws at once. The context argument is not kept.
	 */
	public MJWeatherSDK(Context context, String token, String password) {
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(password)) {
			UserLog.logInfo(TAG, "MJWeatherSDK token or password is null");
			throw new RuntimeException("token or password is null");
		}
		this.mToken = token;
		this.mPassword = password;
	}

	/**
	 * The user-id request gets a null callback and is not awaited, so the weather request goes out
	 * in the same call either way.
	 */
	final void checkUserIdAndGetShortFromURL(final double latitude, final double longitude, final DataListener listener) {
		if (!RegisterManager.isUserIdLoaded()) {
			UserLog.logInfo(TAG, "request checkUserIdAndGetShortFromURLcheckUserIdInValid true");
			RegisterManager.requestUserId(null);
		}else{
			UserLog.logInfo(TAG, "checkUserIdAndGetShortFromURL checkUserIdInValid false");
		}
		getShortFromURL(latitude, longitude, listener);
	}

	final void checkUserIdAndGetWeatherDataFromURL(final int cityId, final DataListener listener) {
		if (!RegisterManager.isUserIdLoaded()) {
			RegisterManager.requestUserId(null);
		}
		getWeatherDataFromURL(cityId, listener);
	}

	private void getShortFromURL(final double latitude, final double longitude, final DataListener listener) {
		UserLog.logInfo(TAG,"MJWeatherSDK getShortFromURL request" + " lat = " + latitude + ",lon = " + longitude);
		String timestamp = Util.generateTimestamp();
		// The signature covers password, timestamp and both coordinates, so the same timestamp
		// must be sent in the query string.
		String key = Util.generateSign(mPassword, timestamp, latitude, longitude);
		MJLogger.log(TAG, "key" + key);
		// The coordinates are appended in Java's default double format, for example 39.9 becomes
		// "lat=39.9".
		String getWeatherURL = BASE_SHORT_URL + timestamp + "&token=" + mToken + "&key=" + key
				+ "&lat=" + latitude + "&lon=" + longitude;
		// the token is masked in the logged url
		UserLog.logInfo(TAG,"MJWeatherSDK getShortFromURL request" + " url = " + getWeatherURL.replace(mToken, "***"));
		HttpUtil.getJson(getWeatherURL, new RequestCallback() {
			@Override
			public void onSuccess(String weatherData) {
				MJLogger.log(TAG, "net back  data:" + weatherData);
				Weather weather = new Weather();
				weather.weatherData = weatherData;
				// Only the coordinates identify this cached entry; cityId is left unset.
				weather.latitude = String.valueOf(latitude);
				weather.lonitude = String.valueOf(longitude);
				// Holds the fetch time in milliseconds, which is the value stored in expireTime.
				weather.expireTime = String.valueOf(System.currentTimeMillis());
				MJLogger.log(TAG, "MJWeatherSDK getShortFromURL request success");
				// The listener gets the data before caching, so a failed cache write does not
				// affect what the caller receives.
				listener.success(weather);
				// WeatherOperate returns 0 when no row matched, -1 on error and otherwise a
				// positive count. So 0 leads to an insert, -1 reports "-5", and for example 1
				// reports "0".
				int updateCode = WeatherOperate.updateWeatherByLocation(weather);
				MJLogger.log(TAG, "updateCode  data:" + updateCode);
				UserLog.logInfo(TAG, "MJWeatherSDK getShortFromURL request success" + " updateCode = " + updateCode);
				if (0 == updateCode) {
					// 没有这个</city>,则插入
					int insertCode = WeatherOperate.insertWeather(weather);
					MJLogger.log(TAG, "insertCode :" + insertCode);
					UserLog.logInfo(TAG, "MJWeatherSDK getShortFromURL" +" insert provider" + " insertCode = " + insertCode);
					// When the insert does not return -1 it is treated as success and reported as
					// "0"; -1 reports "-5".
					if (-1 != insertCode) {
						MJLogger.log(TAG, "final insert  data :" + insertCode);
						UserLog.logError(TAG, "final insert  data :" + insertCode);
						EventUploader.notifyReqLocationDetail("0", latitude, longitude);
					} else {
						EventUploader.notifyReqLocationDetail("-5", latitude, longitude);
						UserLog.logError(TAG, "insert  data fail");
					}
				} else if (-1 == updateCode) {
					MJLogger.log(TAG, " data DATA EXCEPTION:");
					UserLog.logError(TAG, " data DATA EXCEPTION:");
					EventUploader.notifyReqLocationDetail("-5", latitude, longitude);
				} else {
					EventUploader.notifyReqLocationDetail("0", latitude, longitude);
					MJLogger.log(TAG, "final update data success :");
					UserLog.logError(TAG, "final update data success :");
				}
				// Runs after every successful response, whatever the cache result.
				EventUploader.notifyEventId(weather);
			}

			@Override
			public void onError(String code, String msg) {
				UserLog.logInfo(TAG,"getShortFromURL onError" + " code = " + code + ",message = " + msg);
				// Nothing is cached on error. For code "500" and message "timeout" the listener
				// receives "500 timeout".
				EventUploader.notifyReqLocationDetail(code, latitude, longitude);
				listener.fail(code + " " + msg);
			}
		});
	}

	private void getWeatherDataFromURL(final int cityId, final DataListener listener) {
		String timestamp = Util.generateTimestamp();
		// Here the signature covers the city id instead of coordinates.
		String key = Util.generateSign(mPassword, timestamp, cityId);
		MJLogger.log(TAG, "key" + key);
		String getWeatherURL = BASE_WEATHER_URL_CITYID + timestamp + "&token=" + mToken + "&key=" + key
				+ "&cityId=" + cityId;
		// the token is masked in the logged url
		UserLog.logInfo(TAG,"getWeatherDataFromURL request url " + " " + getWeatherURL.replace(mToken, "***"));
		HttpUtil.getJson(getWeatherURL, new RequestCallback() {
			@Override
			public void onSuccess(String weatherData) {
				MJLogger.log(TAG, "net back data:" + weatherData);
				Weather weather = new Weather();
				weather.weatherData = weatherData;
				// Only cityId identifies this entry; the coordinates keep their default values.
				weather.cityId = String.valueOf(cityId);
				weather.expireTime = String.valueOf(System.currentTimeMillis());
				MJLogger.log(TAG, "MJWeatherSDK getWeatherDataFromURL request success");
				listener.success(weather);
				// Follows the same update-then-insert decision as the coordinate path, but matches
				// rows by city id.
				int updateCode = WeatherOperate.updateWeatherByCityId(weather);
				MJLogger.log(TAG, "updateCode :" + updateCode);
				UserLog.logInfo(TAG,"getWeatherDataFromURL request success" + " updateCode = " +" "+ updateCode);
				if (0 == updateCode) {
					// 没有这个</city>,则插入
					int insertCode = WeatherOperate.insertWeather(weather);
					MJLogger.log(TAG, "insertCode :" + insertCode);
					UserLog.logInfo(TAG,"getWeatherDataFromURL"+ " insert provider" + " insertCode " +" " +insertCode);
					if (-1 != insertCode) {
						MJLogger.log(TAG, "final insert data :" + insertCode);
						EventUploader.notifyReqCityIdDetail("0", cityId);
					} else {
						EventUploader.notifyReqCityIdDetail("-5", cityId);
					}
				} else if (-1 == updateCode) {
					MJLogger.log(TAG, "DATA EXCEPTION:");
					EventUploader.notifyReqCityIdDetail("-5", cityId);
				} else {
					MJLogger.log(TAG, "final update data success :");
					EventUploader.notifyReqCityIdDetail("0", cityId);
				}
				EventUploader.notifyEventId(weather);
			}

			@Override
			public void onError(String code, String msg) {
				UserLog.logInfo(TAG,"getWeatherDataFromURL onError"+ " code = " + code + ",message = " + msg);
				EventUploader.notifyReqCityIdDetail(code, cityId);
				listener.fail(code + " " + msg);
			}
		});

	}

	private void requestShortDataFromService(double latitude, double longitude, DataListener listener) {
		// The task receives this SDK instance, so the token and password travel with it to the
		// pool.
		MJPools.submit(new ShortDataTask(this, latitude, longitude, listener));
	}

	private void requestWeatherDataFromService(int cityId, DataListener listener) {
		MJPools.submit(new WeatherDataTask(this, cityId, listener));
	}

	public void getWeatherData(double latitude, double longitude, DataListener listener) {
		MJLogger.log(TAG, "getShortData start:");
		UserLog.logInfo(TAG, "MJWeatherSDK getWeatherData" + " lat : " +latitude + ",lon = " + longitude + ",imei = " + DeviceTool.getImei());
		// A null listener is a programming error and throws. Without a network the listener fails
		// synchronously and no task is submitted.
		if (null == listener) {
			throw new RuntimeException("getShortData listener null");
		}
		if (!DeviceTool.isNetworkConnected()) {
			listener.fail("net not connect");
			return;
		}
		requestShortDataFromService(latitude, longitude, listener);
	}

	public void getWeatherData(int cityId, DataListener listener) {
		MJLogger.log(TAG, "getWeatherData start:");
		UserLog.logInfo(TAG, "getWeatherData start"+" cityId = "+cityId + ",imei = " + DeviceTool.getImei());
		if (null == listener) {
			throw new RuntimeException("get WeathertData listener null");
		}
		// Same early network check as the coordinate overload. The failure reaches the listener on
		// the caller's thread.
		if (!DeviceTool.isNetworkConnected()) {
			listener.fail("net not connect");
			return;
		}
		requestWeatherDataFromService(cityId, listener);
	}
}
