/*
 * Derives the weather content provider's authority and content URI from a package name.
 */
package com.dradenix.mjweather.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderColums {
    /**
     * Swaps the template prefix for pckName, e.g. "com.foo.app" yields "com.foo.app.weather".
     */
    public static String buildAuthority(String pckName) {
        return "com.dradenix.provider.weather".replace("com.dradenix.provider", pckName);
    }

    public static final class WeatherColums implements BaseColumns {
        public static Uri buildContentUri(String pckName) {
            return Uri.parse("content://" + ProviderColums.buildAuthority(pckName) + "/mojiweather");
        }
    }
}
