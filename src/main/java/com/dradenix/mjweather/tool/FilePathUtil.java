/*
 * Builds storage paths under the external files directory. getAppRootDir joins that directory with
 * a fixed folder name, and getCrashDir adds a crash subfolder ending in a separator.
 */
package com.dradenix.mjweather.tool;

import android.util.Log;

import com.dradenix.tool.AppDelegate;

import java.io.File;

public class FilePathUtil {
    public static final String SEPARATOR = File.separator;

    public static String getCrashDir() {
        return getAppRootDir() + SEPARATOR + "crash" + SEPARATOR;
    }

    /**
     * 外部储存的files目录
     */
    public static String getExternalFilesPath() {
        // If the context or external directory is unavailable, the exception is logged and ""
        // returned, so getAppRootDir gives "/mojimeizu" where the separator is "/".
        String path = "";
        try {
            path = AppDelegate.getAppContext().getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            Log.d("LoggerTag", "Initialize FileRootPath Exception ：" + e.getMessage());
        }
        return path;
    }

    public static String getAppRootDir() {
        return getExternalFilesPath().concat(SEPARATOR).concat(getAppFolderName());
    }

    public static String getAppFolderName() {
        return "mojimeizu";
    }
}
