/*
 * Static source of device and app properties. Device values come from DeviceTool and Build, app
 * and session values from one shared ProcessPrefer, and the screen size is captured once when the
 * class loads.
 */
package com.dradenix.mjweather.tool;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.tool.AppDelegate;

public class MJProperty {
	static ProcessPrefer processPrefer = new ProcessPrefer();

    static int screenWidth = 0;
    static int screenHeight = 0;
	static{
		Context context = AppDelegate.getAppContext();
		if (context != null && context.getResources() != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		} else {
			// 256 by 256 is the default used when the display metrics can't be read.
			screenWidth = 256;
			screenHeight = 256;
			MJLogger.warn("Property", "AppDelegate.getAppContext() is null or getResource null");
		}
	}

	public static String getDeviceId(){
		return  DeviceTool.getDeviceId();
	}
	public static String getModel(){
		return Build.MODEL;
	}
	public static String getDeviceName(){
		return  DeviceTool.getDeviceName();
	}
	public static String getUserToken(){
		return  processPrefer.getUserToken();
	}
	public static String getNetworkType(){
		return  DeviceTool.getNetworkType();
	}
	public static String getAppId(){
		return processPrefer.getAppId();
	}

	public static String getOsName(){
		return "Android";
	}
	public static String getSdkVersion(){
		return  String.valueOf(Build.VERSION.SDK_INT);
	}
	public static String getChannel(){
		return processPrefer.getChannel();
	}

	public static String getSessionId(){
		return processPrefer.getSessionId();
	}
	public static String getLanguage(){
		return processPrefer.getLanguage();
	}
	public static String getRegion(){
		return processPrefer.getRegion();
	}
	public static int getScreenWidth(){
		return screenWidth;
	}
	public static int getScreenHeight(){
		return screenHeight;
	}
	/**
	 * Epoch milliseconds as a decimal string, read fresh on each call.
	 */
	public static String getTimestamp(){
		return  String.valueOf(System.currentTimeMillis());
	}
}
