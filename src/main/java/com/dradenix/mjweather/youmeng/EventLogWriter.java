/*
 * Eager singleton whose eventlog and eventzip folders sit under FilePathUtil.getAppRootDir(); both
 * are rebuilt as File objects on each call.
 */
package com.dradenix.mjweather.youmeng;

import com.dradenix.mjweather.tool.FilePathUtil;

import java.io.File;

/**
 * The event log, kept under the SDK's folder from FilePathUtil.
 */
public class EventLogWriter extends AbsEventLogWriter {
    private static final EventLogWriter INSTANCE = new EventLogWriter();

    public static EventLogWriter getInstance() {
        return INSTANCE;
    }

    @Override
    public File getLogDir() {
        return new File(FilePathUtil.getAppRootDir(), "eventlog");
    }

    @Override
    public File getZipDir() {
        return new File(FilePathUtil.getAppRootDir(), "eventzip");
    }
}
