/*
 * Static helpers that turn throwables into text, make millisecond timestamps and build request
 * signs through Digest.
 */
package com.dradenix.mjweather.tool;

import com.dradenix.mjweather.library.Digest;
import com.dradenix.mjweather.manager.MJLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util {
    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String exceptionToString(Exception exception) {
        return getStackTraceString(exception);
    }

    public static String generateTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The weather API's key: the digest of password, timestamp, latitude and longitude, each in
     * the text form that the request URL carries.
     */
    public static String generateSign(String password, String timestamp, double latitude, double longitude) {
        // Concatenation prints the doubles with Double.toString, so "p", "1000", 39.9 and 116.0
        // give "p100039.9116.0" before hashing.
        return sign(password + timestamp + latitude + longitude);
    }

    public static String generateSign(String password, String timestamp, int cityId) {
        // The int is appended in decimal, so "p", "1000" and 101 give "p1000101".
        return sign(password + timestamp + cityId);
    }

    private static String sign(String text) {
        try {
            return Digest.encodeParams(text);
        } catch (Exception e) {
            MJLogger.error("Util", e);
            return "";
        }
    }
}
