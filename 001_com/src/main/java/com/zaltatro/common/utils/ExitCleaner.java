package com.zaltatro.common.utils;

import com.zaltatro.common.constant.CommonConstants;

import java.io.File;

/**
 * Run by the playback service when the app exits: removes the half-written ".tmp" files that a
 * notification image download left in the notification image cache (NotificationImageLoader
 * writes under that name and renames the file once it is complete).
 */
public class ExitCleaner {

    private static ExitCleaner instance;

    public static synchronized ExitCleaner getInstance() {
        if (instance == null) {
            instance = new ExitCleaner();
        }
        return instance;
    }

    public void clean() {
        try {
            File[] files = new File(CommonConstants.NOTIFICATION_IMAGE_CACHE_DIR).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".tmp")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
