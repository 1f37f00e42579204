/*
 * Moves the cached events of the shared log writer into its log file, zips that file and posts it
 * to the stats endpoint with a user id and a timestamp. run() must assign logWriter before
 * flushEventLog uses it. The cache's own monitor is held only while the cache is copied or
 * refilled. AbsEventLogWriter.lock is held for the whole write, zip and upload sequence, so two
 * uploaders never work on the same files at once. Only a successful upload deletes the log file
 * and records the upload time.
 */
package com.dradenix.upload;

import android.text.TextUtils;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.tool.HttpUtil;
import com.dradenix.mjweather.tool.ProcessPrefer;
import com.dradenix.mjweather.youmeng.AbsEventLogWriter;
import com.dradenix.mjweather.youmeng.EventLogWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class EventLogUploader implements Runnable{
    private AbsEventLogWriter logWriter;

    private boolean uploadFile(File srcFile) throws Exception{
        Map<String , String> map = new HashMap<String , String>();
        ProcessPrefer pp = new ProcessPrefer();
        String userID = pp.getUserId();
        // "did" is the current time in milliseconds, not an identifier stored anywhere.
        String did = String.valueOf(System.currentTimeMillis());
        if(TextUtils.isEmpty(userID)){
            // The generated id is not saved, so each upload without a stored user id sends a
            // different one.
            userID = generateUserId();
        }
        map.put("uid", userID);
        map.put("did", did);
        return HttpUtil.uploadFile("http://stat.weather.example/upload", map, srcFile);
    }

    private void flushEventLog() {
        List items;
        File zipFile = null;
        File logFile = null;
        // Copying and clearing under the cache monitor lets other threads keep adding events while
        // the slower file write runs outside it.
        synchronized (logWriter.getEventCache()) {
            items = new ArrayList(logWriter.getEventCache());
            logWriter.getEventCache().clear();
        }
        synchronized (AbsEventLogWriter.lock) {
            if (!items.isEmpty()) {
                // When the write fails, the copied events go back into the cache so the next flush
                // retries them instead of losing them.
                if (!logWriter.writeToFile(items)) {
                    // 如果没能写成功就把items重新保存起来
                    // 避免丢失
                    if (!items.isEmpty()) {
                        synchronized (logWriter.getEventCache()) {
                            logWriter.getEventCache().addAll(items);
                            items.clear();
                        }
                    }
                }
            }
            boolean sended = false;
            try {
                logFile = new File(logWriter.getLogDir(), "lla.log");
                // A missing or empty log file means no zip is made and nothing is uploaded.
                if (logFile.exists() && 0 != logFile.length()) {
                    zipFile = new File(logWriter.getZipDir(), "lla.zip");
                    if (logWriter.zip(logFile, zipFile)) {
                        if (uploadFile(zipFile)) {//上传打点日志
                            MJLogger.info("UploadRunnable", "upload event log success");
                            sended = true;
                        }
                    }
                    // The log file is kept after a failed zip or upload, so its events are sent on
                    // a later run.
                    if (sended) {
                        if (!logFile.delete()) {
                            MJLogger.warn("UploadRunnable", "old event log file delete failed after upload success");
                        }
                        ProcessPrefer pp = new ProcessPrefer();
                        pp.setDotLastEventUploadTime(System.currentTimeMillis());
                    }
                    if (!zipFile.delete()) {
                        MJLogger.warn("UploadRunnable", "old event log zip file delete failed");
                    }
                }
            }catch(Exception e) {
                //上传过程出现什么异常，我们暂时不做处理
                MJLogger.error("UploadRunnable", e);
                if(zipFile != null){
                    if(!zipFile.delete()){
                        MJLogger.warn("UploadRunnable", "old event log zip file delete failed after exception:");
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        logWriter = EventLogWriter.getInstance();
        flushEventLog();
    }

    private String generateUserId() {
        Random r = new Random();
        int start = 10000000, end = 99999999;

        // nextInt(89999999) yields 0 to 89999998, so ids run from "M10000000" to "M99999998".
        return "M" + (start + r.nextInt(end - start));
    }
}
