/*
 * Buffers event lines in an in-memory list, appends batches of them to the log directory that
 * getLogDir returns, and packs a file into a zip with a single entry. Subclasses supply both
 * directories; the list has no locking of its own, so code that shares it synchronizes on the
 * list, as ServerEventHandler does.
 */
package com.dradenix.mjweather.youmeng;

import com.dradenix.mjweather.manager.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Caches event lines, appends them to lla.log in the log folder, and zips that file for upload.
 * lock keeps one flush at a time.
 */
public abstract class AbsEventLogWriter {
    public static final Object lock = new Object();

    private final List<String> eventCache = new ArrayList<>();

    public List<String> getEventCache() {
        return eventCache;
    }

    public abstract File getLogDir();

    public abstract File getZipDir();

    public boolean writeToFile(List items) {
        File logDir = getLogDir();
        // mkdirs does no harm when the folder already exists; its result is not checked, so a
        // failure shows up as the IOException below.
        logDir.mkdirs();
        // true opens the file in append mode, so earlier lines stay and the file is created if
        // absent.
        try (Writer writer = new FileWriter(new File(logDir, "lla.log"), true)) {
            for (Object item : items) {
                writer.write(item + "\n");
            }
            return true;
        } catch (IOException e) {
            MJLogger.error("EventLogWriter", e);
            return false;
        }
    }

    public boolean zip(File src, File dest) {
        dest.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
             InputStream in = new FileInputStream(src)) {
            // The entry is named after the source file alone, such as lla.log, and an existing
            // dest is overwritten.
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.closeEntry();
            return true;
        } catch (IOException e) {
            MJLogger.error("EventLogWriter", e);
            return false;
        }
    }
}
