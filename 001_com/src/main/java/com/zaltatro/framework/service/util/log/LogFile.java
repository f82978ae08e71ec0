package com.zaltatro.framework.service.util.log;

import android.util.Log;

import com.zaltatro.common.constant.CommonConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log file of the day under the log folder, named prefix + yyyyMMdd + ".log". A failed write
 * drops the line, as logging must not stop the work that logs.
 */
class LogFile {

    private final String prefix;
    private String fileDay;
    private BufferedWriter writer;

    LogFile(String prefix) {
        this.prefix = prefix;
    }

    synchronized void write(int priority, String tag, String msg) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            if (writer == null || !day.equals(fileDay)) {
                close();
                File dir = new File(CommonConstants.LOG_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                writer = new BufferedWriter(new FileWriter(new File(dir, prefix + day + ".log"), true));
                fileDay = day;
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + levelName(priority) + "/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            close();
        }
    }

    synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
        fileDay = null;
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.DEBUG: return "D";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            default: return "I";
        }
    }
}
