package com.dradenix.tool;

import android.content.Context;

/**
 * Keeps the application context that the SDK works with.
 */
public class AppDelegate {
    private static Context sAppContext;

    public static void initContext(Context context) {
        Context appContext = context.getApplicationContext();
        // A context without an application context is kept as given. Each call replaces the one
        // before, so the last caller wins.
        sAppContext = appContext != null ? appContext : context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
