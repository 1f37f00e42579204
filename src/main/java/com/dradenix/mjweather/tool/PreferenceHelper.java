/*
 * Static helpers that open the named SharedPreferences file with the given mode on each call, then
 * read or write a single key.
 */
package com.dradenix.mjweather.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes SharedPreferences under the file name and mode given.
 */
public class PreferenceHelper {
    public static String getValue(Context context, String fileName, int mode, String key, String defaultVal) {
        // Returns defaultVal when the key is absent; a key saved through saveLongValue makes
        // getString throw ClassCastException.
        return context.getSharedPreferences(fileName, mode).getString(key, defaultVal);
    }

    public static void saveValue(Context context, String fileName, int mode, String key, String value, boolean commit) {
        save(context.getSharedPreferences(fileName, mode).edit().putString(key, value), commit);
    }

    public static void saveLongValue(Context context, String fileName, int mode, String key, long value, boolean commit) {
        save(context.getSharedPreferences(fileName, mode).edit().putLong(key, value), commit);
    }

    private static void save(SharedPreferences.Editor editor, boolean commit) {
        // commit writes to disk before it returns; apply updates memory at once and writes in the
        // background.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
