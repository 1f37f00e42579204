/*
 * Obtains and caches a server-assigned user id for the device. requestUserId first checks the id
 * stored through ProcessPrefer. Only when none is stored does it build a JSON body of shared app
 * properties and device hardware details, sign it and post it. A successful reply stores the udid
 * (and the uaid when present) with their registration times and updates the static userId and
 * registerSuccess fields. Each completed request is reported both to an analytics event through
 * notifyRegister and to the caller's RegisterCallback. generateUniqueId, built from a timestamp, a
 * dash-free UUID and the region, stands apart from this flow.
 */
package com.dradenix.mjweather.manager;

import android.os.Build;
import android.text.TextUtils;

import com.dradenix.mjweather.callback.RegisterCallback;
import com.dradenix.mjweather.callback.RequestCallback;
import com.dradenix.mjweather.library.Digest;
import com.dradenix.mjweather.tool.DeviceTool;
import com.dradenix.mjweather.tool.HttpUtil;
import com.dradenix.mjweather.tool.MJProperty;
import com.dradenix.mjweather.tool.ProcessPrefer;
import com.dradenix.mjweather.tool.UserLog;
import com.dradenix.mjweather.tool.Util;
import com.dradenix.mjweather.youmeng.EVENT_TAG;
import com.dradenix.mjweather.youmeng.EventManager;
import com.dradenix.mjweather.youmeng.EventParams;
import com.dradenix.tool.AppDelegate;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager {
    /**
     * Each completed request sets this before the listener is called, and the callback reads it
     * right after to choose onSuccess or onError. Being static, it is shared by all calls.
     */
    private static boolean               registerSuccess;                                     //注册返回结果
    /**
     * Set only after a successful reply in this process. The early-return path in requestUserId
     * reads the stored id through loadUserId instead.
     */
    private static String                userId;

    /**
     * Both an empty stored id and the literal "0" count as not loaded, since loadUserId maps empty
     * to "0". Any other string counts as loaded, numeric or not.
     */
    public static boolean isUserIdLoaded() {
        String userId = loadUserId();
        MJLogger.debug("devtag", "getloaduserid = " + userId);
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            return true;
        } else {
            return false;
        }
    }

   /**
    * The registration time is stored divided by 1000 with integer truncation, e.g. 5500 becomes 5.
    */
   private static void saveUserId(String userId, long regTime) {
       MJLogger.debug("devtag", "saveuseridudid" + userId);

      ProcessPrefer processPrefer = new ProcessPrefer();
      processPrefer.setUserId(userId);
      processPrefer.setRegTime(regTime / 1000);
    }

   /**
    * The result has the form <current millis>-<32 lowercase hex digits>-<region>. The UUID part
    * has no inner dashes because formatUuid joins its groups directly.
    */
   public static String generateUniqueId() {
        return System.currentTimeMillis() + "-" + formatUuid(UUID.randomUUID()) + "-" + MJProperty.getRegion();
    }

    /**
     * Never returns null or empty: a null or empty stored value becomes "0", which isUserIdLoaded
     * treats as no id.
     */
    public static String loadUserId() {
        ProcessPrefer processPrefer = new ProcessPrefer();
        String userId = processPrefer.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return "0";
        }
        return userId;
    }



    /**
     * Any failure from Digest, errors included, is logged and turns into an empty string. The URL
     * then carries an empty sign instead of the request failing.
     */
    private static String encodeSign(String json) {
        try {
            return Digest.encodeParams(json);
        } catch (Throwable throwable) {
           MJLogger.error("RegisterManager", throwable.getMessage());
        }
        return "";
    }

    /**
     * Emits the UUID's five groups of 8, 4, 4, 4 and 12 hex digits with no separators, 32 digits
     * in all. Each shift moves a group's bits to the bottom, and toHexPadded keeps just that many
     * digits. A null UUID gives an empty string.
     */
    private static String formatUuid(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        return toHexPadded(msb >> 32, 8) + toHexPadded(msb >> 16, 4) + toHexPadded(msb, 4)
                + toHexPadded(lsb >> 48, 4) + toHexPadded(lsb, 12);
    }



   // Low hex digits of value, zero-padded to the requested length
   private static String toHexPadded(long value, int nBytes) {
        // nBytes counts hex digits, not bytes. The mask keeps the low nBytes*4 bits and drops any
        // higher ones. OR-ing in the next higher bit forces a leading 1, so toHexString returns
        // nBytes+1 digits and substring drops the first. Example with value 0xAB and nBytes 4: bit
        // is 0x10000, masked is 0xAB, the hex string is "100ab" and the result is "00ab".
        long bit = 0x1L << (nBytes * 4);
        long masked = (bit - 1) & value;
        return Long.toHexString(bit | masked).substring(1);
    }

    /**
     * Mirrors saveUserId for the uaid and its own registration time, which is also stored divided
     * by 1000.
     */
    private static void saveUaid(String uaid, long regTime) {
       MJLogger.debug("devtag", "saveuseriduaid" + uaid);
        ProcessPrefer processPrefer = new ProcessPrefer();
        processPrefer.setUaid(uaid);
        processPrefer.setUaidRegTime(regTime / 1000);
    }

    /**
     * Returns true only when an id is already stored. In that case the listener, if given,
     * receives it synchronously and no request is made. Otherwise it returns false and reports
     * through the listener: onSuccess with the new udid, or onError. The error code is "-11" for a
     * rejected or unparsable reply or when the request cannot be started, and the HTTP layer's own
     * code for a transport error.
     */
    public static boolean requestUserId(final RegisterCallback listener) {
         if (isUserIdLoaded()) {
            UserLog.log("RegisterManager", "checkUserIdAndGetShortFromURL checkUserIdInValid false");
            if (listener != null) {
                listener.onSuccess(loadUserId());
            }
            return true;
        } else {
             try {
                JSONObject params = buildRegisterParams();

                 // This one string is both signed and posted as the body. The later puts into
                 // params, made only when a reply arrives, therefore do not change what was sent.
                 String jsonParams = params.toString();
                 MJLogger.debug("devtag", "DeviceTool requestUID params = " + jsonParams);

                 UserLog.log("PartnerAar", "DeviceTool requestUID params = " + jsonParams);

                 String url = "https://actv.api.example/weather/json/regAndroid?sign="
                        + encodeSign(jsonParams).toUpperCase();

                 MJLogger.debug("devtag", "DeviceTool requestUID realpath = " + url);

                UserLog.log("PartnerAar", "DeviceTool requestUID realpath = " + url);

                 HttpUtil.postJson(url, jsonParams, new RequestCallback() {
                     @Override public void onSuccess(String result) {

                         MJLogger.debug("devtag", "get user id onResponse result = " + result);
                         UserLog.log("RegisterManager", "get user id onResponse result = " + result);
                         try{
                             params.put("responseMsgsuccess",result);
                             // rCode stays "-6" when the reply has no rc object or rc lacks "c". c
                             // then stays -1, so such replies count as failures.
                             String rCode="-6";

                              int c=-1;
                             String udid="NULL";
                             String uaid="NULL";
                             long udidRegTime=0;
                             long uaidRegTime=0;
                             JSONObject response = new JSONObject(result);
                             // The id and time fields are read only when an rc object exists.
                             // getLong throws JSONException for a non-numeric value, which sends
                             // control to the catch below.
                             JSONObject rc = response.optJSONObject("rc");
                             if (rc != null) {
                                 if (rc.has("c")) {
                                     c = rc.getInt("c");
                                     rCode=String.valueOf(c);

                                 }
                                 if (response.has("udid")) {
                                     udid = String.valueOf(response.getLong("udid"));

                                 }
                                 if (response.has("udidRegTime")) {
                                     udidRegTime = response.getLong("udidRegTime");

                                 }
                                 if (response.has("uaid")) {
                                     uaid = String.valueOf(response.getLong("uaid"));

                                 }
                                 if (response.has("uaidRegTime")) {
                                     uaidRegTime = response.getLong("uaidRegTime");

                                 }
                             }

                             // Success needs c equal to 0 and a udid that was actually present;
                             // "NULL" is the placeholder set above, compared case-insensitively.
                             // The uaid is optional and saved only when present.
                             if (c == 0 && !TextUtils.isEmpty(udid) && !"NULL".equals(udid.toUpperCase())) {
                                 registerSuccess = true;

                                 saveUserId(udid, udidRegTime);
                                 if(!TextUtils.isEmpty(uaid) && !"NULL".equals(uaid.toUpperCase())) {
                                     saveUaid(uaid, uaidRegTime);
                                 }
                                 EventManager.getInstance().logEventWithJson(EVENT_TAG.UID_REGISTER, "", EventParams.getProperty(udid,jsonParams));
                                 userId = udid;
                             } else {
                                 MJLogger.info("RegisterManager", "register server response not valid register fail resp: $registerResp");
                                 registerSuccess = false;
                             }
                             // The analytics event is sent before the listener runs, in both
                             // outcomes. A failed outcome passes the raw reply text to onError
                             // with code "-11".
                             notifyRegister(rCode,params);
                             if (listener != null) {
                                 if (registerSuccess) {
                                     listener.onSuccess(userId);
                                 } else {
                                     listener.onError("-11", result);
                                 }
                             }

                        }catch (JSONException ex){
                             try {
                                 // put returns the same params object, so the event carries the
                                 // request fields plus the exception text under code "-2".
                                 notifyRegister("-2",params.put("responseMsgJsonException", ex.toString()+ex.getMessage()));
                             } catch (JSONException putEx) {
                                 putEx.printStackTrace();
                             }
                             MJLogger.debug("devtag", "get user id exception 222 = " + ex.toString());

                             UserLog.log("RegisterManager", "get user id exception 222 = " + Util.getStackTraceString(ex));
                             UserLog.log("RegisterManager", "get user id exception 222 = " + ex.toString());
                             UserLog.log("RegisterManager", "get user id exception  = " + ex.toString());
                                 registerSuccess = false;

                             if (listener != null) {

                                 listener.onError("-11",result+ex.getMessage());
                             }
                        }

                    }

                    // Transport failures forward the HTTP layer's errorCode unchanged to both the
                    // analytics event and the listener.
                    @Override public void onError(String errorCode, String message) {
                        MJLogger.debug("devtag", "get user id onFailer : " + message);
                        UserLog.log("RegisterManager", "get user id onFailer : " + message);
                        try{
                           params.put("responseMsgError",message);
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                       notifyRegister(errorCode,params);
                        registerSuccess = false;

                        if (listener != null) {

                            listener.onError(errorCode,message);
                        }
                    }
                 });
            } catch (Exception e) {
                 MJLogger.debug("devtag", "get user id exception 111 = " + e.toString());

               UserLog.log("RegisterManager", "get user id exception 111 = " + Util.getStackTraceString(e));

                 UserLog.log("RegisterManager", "get user id exception 111 = " + e.toString());
                // The params from the try block is out of scope here, so a fresh object carrying
                // only the exception text is logged under code "-2".
                JSONObject params = new JSONObject();
                try{
                    params.put("responseMsgOutJsonException", e.toString()+e.getMessage());
                }catch (JSONException ex){
                    ex.printStackTrace();
                }

                notifyRegister("-2",params);
                 registerSuccess = false;
                 if (listener != null) {
                     listener.onError("-11",e.getMessage());
                 }
            }
        }
        // No id is loaded yet: the request's outcome reaches the listener, not this return value.
        return false;
    }

    /**
     * Builds {"common": {...}, "params": {...}}, where common comes from fillCommonParams and
     * params holds device hardware details. Any exception discards the partial result and returns
     * an empty JSONObject, so the caller then signs and posts "{}".
     */
    private static JSONObject buildRegisterParams() {
        JSONObject json=null;
        JSONObject paramsJson=null;
           try {
                json = new JSONObject();
                JSONObject common = new JSONObject();
                fillCommonParams(common);
                json.put("common", common);

                paramsJson = new JSONObject();
                paramsJson.put("imeis", DeviceTool.getImeis(AppDelegate.getAppContext()));
                paramsJson.put("model", Build.MODEL);
                paramsJson.put("mac", DeviceTool.getMacAddress());
                paramsJson.put("bluetoothMac", DeviceTool.getBluetoothMac());
                paramsJson.put("androidID", DeviceTool.getAndroidId());
                // Build.SERIAL is read in its own try, so a failure there leaves serialNum null
                // without abandoning the rest. org.json drops a key whose value is null, so
                // serialNum is then absent.
                String serialNum=null;
                try {
                    serialNum = Build.SERIAL;
                }catch (Exception ex){
                    MJLogger.error("userRegister", ex.getMessage());
                }
                paramsJson.put("serialNum", serialNum);
                paramsJson.put("cpuID", DeviceTool.getCpuId());
                paramsJson.put("cpuModel", DeviceTool.getCpuModel());
                paramsJson.put("basebandVer", DeviceTool.getBasebandVersion());
                paramsJson.put("sdCardID", DeviceTool.getSdCardId());
                long ramTotal=DeviceTool.getTotalRam();
                long romTotal=DeviceTool.getTotalRom();
                paramsJson.put("ramTotal", ramTotal);
                paramsJson.put("romTotal",romTotal );
                // Usage values are totals minus available amounts, e.g. ramTotal 4000 with 1500
                // available gives RamUsage 2500.
                paramsJson.put("RamUsage", ramTotal-DeviceTool.getAvailableRam());
                paramsJson.put("RomUsage", romTotal-DeviceTool.getAvailableRom());
                json.put("params", paramsJson);

            } catch (Exception e) {
            json = new JSONObject();
        }
        return json;
    }


    /**
     * Logs an API_REGISTER event with the result code as its value and the serialized params as
     * properties. Any exception, including one from a null paramsJson, is caught and only logged,
     * so reporting does not interrupt the registration flow.
     */
    public static void notifyRegister(String registerResult,JSONObject paramsJson){
        try {
            EventManager.getInstance().logEventWithJson(EVENT_TAG.API_REGISTER, registerResult, EventParams.getProperty(paramsJson.toString()));
                                UserLog.log("DeviceTool", "notifyRegister end code = " + registerResult);
        }catch (Exception ex){

              UserLog.log("DeviceTool", " notifyRegister exception = " + Util.getStackTraceString(ex));
                    UserLog.log("DeviceTool", " notifyRegister exception = " + ex.toString());
        }
    }

    /**
     * Writes fixed keys into the given object from MJProperty and DeviceTool getters, with
     * "locationcity" always 1 and "current_city" always -1. A JSONException stops the remaining
     * puts but keeps those already made.
     */
    public static void fillCommonParams(JSONObject common) {
        try {
            common.put("identifier", MJProperty.getDeviceName());
            common.put("app_version", MJProperty.getDeviceId());
            common.put("os_version", MJProperty.getSdkVersion());
            common.put("device", MJProperty.getModel());
            common.put("platform", MJProperty.getOsName());
            common.put("pid", DeviceTool.getPid());
            common.put("language", MJProperty.getUserToken());
            common.put("uid", MJProperty.getRegion());
            common.put("uaid", MJProperty.getLanguage());
            common.put("width", MJProperty.getScreenWidth());
            common.put("height", MJProperty.getScreenHeight());
            common.put("package_name", MJProperty.getNetworkType());
            common.put("amp", MJProperty.getTimestamp());
            common.put("locationcity", 1);
            common.put("current_city", -1);
            common.put("token", MJProperty.getAppId());
            String sid = MJProperty.getChannel();
            String snsid = MJProperty.getSessionId();
            // sid and snsid are added together only when both values are non-empty; otherwise
            // neither key is written.
            if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(snsid)) {
                common.put("sid", MJProperty.getChannel());
                common.put("snsid", MJProperty.getSessionId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
