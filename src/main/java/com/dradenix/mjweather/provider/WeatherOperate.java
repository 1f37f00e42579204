/*
 * Stores and reads cached weather rows through the ContentResolver, at the weather URI built from
 * the app's own package name. Inserts and updates return an id or a row count, with -1 for any
 * exception. The two queries look up a row by city id or by latitude and longitude and hand the
 * first match to a QueryDataListener. The longitude column is spelled "longtitude" in every values
 * map, projection and selection here, while the Weather field is lonitude.
 */
package com.dradenix.mjweather.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.mjweather.callback.QueryDataListener;
import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.tool.UserLog;
import com.dradenix.tool.AppDelegate;

/**
 * 天气操作(插入，查询,更新)
 *
 */
public class WeatherOperate {
    /**
     * Returns the new row id parsed from the last path segment of the URI the provider returns,
     * e.g. a URI ending in "/42" gives 42. An empty segment gives -1. A null URI or a non-numeric
     * segment throws inside the try and also yields -1.
     */
    public static int insertWeather(Weather weather){
        int retId=-1;
        try {
            ContentValues values = new ContentValues();
            values.put("weatherData",weather.weatherData);
            values.put("cityId",weather.cityId);
            values.put("longtitude", weather.lonitude);
            values.put("latitude",weather.latitude);
            values.put("weatherTime",weather.expireTime);
            Uri uri = AppDelegate.getAppContext().getContentResolver().insert(ProviderColums.WeatherColums.buildContentUri(AppDelegate.getAppContext().getPackageName()),values);
            MJLogger.info("devdb","insert uri="+uri);
            String segment = uri.getLastPathSegment();
            if(TextUtils.isEmpty(segment)){
                MJLogger.info("devdb","insert failure!");
                return retId;
            }
            retId=Integer.parseInt(segment);
        } catch (Exception e) {
            MJLogger.debug("devdb",e.getMessage());
            e.printStackTrace();
        }
        return retId;
    }

    /**
     * Returns the number of rows whose cityId equals weather.cityId, so 0 means nothing matched
     * and -1 means an exception. Location columns are left unchanged.
     */
    public static int updateWeatherByCityId(Weather weather){
        int retId=-1;
        try {
            ContentValues values = new ContentValues();
            values.put("weatherData",weather.weatherData);
            values.put("cityId",weather.cityId);
            values.put("weatherTime",weather.expireTime);

            retId=AppDelegate.getAppContext().getContentResolver().update(ProviderColums.WeatherColums.buildContentUri(AppDelegate.getAppContext().getPackageName()),values,"cityId=?",new String[]{weather.cityId});
        } catch (Exception e) {
            MJLogger.debug("devdb",e.getMessage());
            e.printStackTrace();
        }
        return retId;
    }

    /**
     * Matches on latitude and longitude, passed in the same order as the placeholders; cityId is
     * left unchanged. Returns the updated row count, 0 if none matched, or -1 on an exception.
     */
    public static int updateWeatherByLocation(Weather weather){
        int retId=-1;
        try {
            ContentValues values = new ContentValues();
            values.put("weatherData",weather.weatherData);
            values.put("longtitude", weather.lonitude);
            values.put("latitude",weather.latitude);
            values.put("weatherTime",weather.expireTime);
            retId=AppDelegate.getAppContext().getContentResolver().update(ProviderColums.WeatherColums.buildContentUri(AppDelegate.getAppContext().getPackageName()),values,"latitude=? and longtitude=?",new String[]{weather.latitude,weather.lonitude});
        } catch (Exception e) {
            MJLogger.debug("devdb",e.getMessage());
            e.printStackTrace();
        }
        return retId;
    }



    /**
     * Reports through the listener either the first matching row or a failure reason, so the
     * listener must be non-null. The coordinates become selection strings through Java's
     * double-to-string conversion, e.g. 39.9 becomes "39.9".
     */
    public static void queryByLocation(double latitude,double lontitude,QueryDataListener listener){
        UserLog.log("PartnerAar","WeatherOperate queryData "+" latitude = " +latitude+",lontitude = "+lontitude);
        Cursor cursor=null;
        try {
            cursor = AppDelegate.getAppContext().getContentResolver().query(ProviderColums.WeatherColums.buildContentUri(AppDelegate.getAppContext().getPackageName()),new String[]{"weatherData","cityId","latitude","longtitude","weatherTime"},"latitude=? and longtitude=?",new String[]{latitude+"",lontitude+""},null);
            // Only the first row is read. A null cursor or no matching row is reported as "query
            // failure!".
            if(cursor!=null&&cursor.moveToFirst()) {
                Weather weather = new Weather();
                weather.weatherData = cursor.getString(cursor.getColumnIndexOrThrow("weatherData"));
                weather.cityId = cursor.getString(cursor.getColumnIndexOrThrow("cityId"));
                weather.latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
                weather.lonitude = cursor.getString(cursor.getColumnIndexOrThrow("longtitude"));
                weather.expireTime = cursor.getString(cursor.getColumnIndexOrThrow("weatherTime"));
                MJLogger.debug("devdb","query success: aaa");
                // A row whose weatherData is null or empty counts as a failure, not a result.
                if(!TextUtils.isEmpty(weather.weatherData)) {
                    listener.success(weather);
                }else{
                    listener.fail("Data empty");
                    UserLog.log("PartnerAar","WeatherOperate queryData "+" data empty");
                    MJLogger.info("devdb","Data empty");
                }
            }else{
                MJLogger.info("devdb","query failure!");
                UserLog.log("PartnerAar","WeatherOperate queryData "+" cursor null ");
                listener.fail("query failure!");
            }
        } catch (Exception e) {

            MJLogger.debug("devdb",e.getMessage());
            e.printStackTrace();
            UserLog.log("PartnerAar","WeatherOperate queryData "+" exception = " +e.toString());
            listener.fail(e.toString());
        }finally {
            // The cursor is closed on every path, and a failure while closing is only logged.
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    MJLogger.error("devdb",e.getMessage());
                }

            }
        }
    }


    /**
     * Follows the same flow as queryByLocation but selects by cityId, passed as its decimal
     * string, e.g. 101 becomes "101".
     */
    public static void queryByCityId(int cityId,QueryDataListener listener){
        UserLog.log("PartnerAar","WeatherOperate queryData by cityId = " + cityId);
        Cursor cursor=null;
        try {
            cursor = AppDelegate.getAppContext().getContentResolver().query(ProviderColums.WeatherColums.buildContentUri(AppDelegate.getAppContext().getPackageName()),new String[]{"weatherData","cityId","latitude","longtitude","weatherTime"},"cityId=?",new String[]{cityId+""},null);
            if(cursor!=null&&cursor.moveToFirst()) {
                Weather weather = new Weather();
                weather.weatherData = cursor.getString(cursor.getColumnIndexOrThrow("weatherData"));
                weather.cityId = cursor.getString(cursor.getColumnIndexOrThrow("cityId"));
                weather.latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
                weather.lonitude = cursor.getString(cursor.getColumnIndexOrThrow("longtitude"));
                weather.expireTime = cursor.getString(cursor.getColumnIndexOrThrow("weatherTime"));
                MJLogger.debug("devdb","query success: aaa");
                if(!TextUtils.isEmpty(weather.weatherData)) {
                    listener.success(weather);
                }else{
                    listener.fail("Data empty");
                    MJLogger.info("devdb","Data empty");
                    UserLog.log("PartnerAar","WeatherOperate queryData by cityId "+ "data empty = ");
                }
            }else{
                MJLogger.info("devdb","data query failure!");
                UserLog.log("PartnerAar","WeatherOperate queryData by cityId "+" cursor null");
                listener.fail("data query failure!");
            }
        } catch (Exception e) {
            MJLogger.debug("devdb",e.getMessage());
            e.printStackTrace();
            UserLog.log("PartnerAar","WeatherOperate queryData by cityId "+ "exception = " +e.toString());
            listener.fail(e.toString());
        }finally {
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    MJLogger.error("devdb",e.getMessage());
                }

            }
        }
    }
}
