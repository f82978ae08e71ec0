/*
 * Adds storage details to a crash record whose text mentions SQLiteFullException or
 * SQLiteException. It records the free and total space of the app's databases folder and each
 * entry in it with its byte length. It then lists every entry of the folder above it with a size,
 * where folder sizes are summed recursively by directorySize. All text is appended piece by piece
 * through appendExtra, and any other crash is left untouched.
 */
package com.zaltatro.crash.adapter.handler;

import android.content.Context;

import com.zaltatro.crash.CrashBean;

import java.io.File;

/**
 * 针对数据库异常的额外的信息上报，取databases底下的文件信息，以及磁盘剩余空间 ，用一个\n隔开的字符串显示，比如： database
 * freeSize=190456059904totalSpace=1553988669440 files: a.db.16384 a.db-wal.15690448
 * a.db-shm.32768
 * 
 */
public class DatabaseInfoAdapter implements CrashFiller {
    
    /**
     * Sums the lengths of all files under file, descending into subfolders. A path that is not a
     * readable directory adds 0, because listFiles returns null for it.
     */
    private long directorySize(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return 0;
        }
        long size = 0;
        for (File f : listFiles) {
            if (f.isDirectory()) {
                size += directorySize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }
    
    /**
     * Lists every entry of file's parent folder, one per line. Any exception, such as a null
     * parent or a null listing reached in the loop, is printed, and whatever text was built up to
     * that point is returned.
     */
    private String describeDirectory(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            File packageFolder = file.getParentFile();
            if (packageFolder.isDirectory()) {
                File[] folders = packageFolder.listFiles();
                for (File f : folders) {
                    if (f.isDirectory()) {
                        stringBuilder.append("folderPath:").append(f.getAbsolutePath()).append(" size：").append(directorySize(f)).append("\n");
                    } else {
                        stringBuilder.append("filePath:").append(f.getAbsolutePath()).append(" size：").append(f.length()).append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    
    @Override
    public void fill(CrashBean crashBean, Context context) {
        if (crashBean == null) {
            return;
        }
        // Matching is by substring through crashBean.contains, so any crash text naming either
        // exception qualifies.
        boolean isSqliteException = crashBean.contains("SQLiteFullException") || crashBean.contains("SQLiteException");
        if (!isSqliteException) {
            return;
        }
        String packageName = context.getPackageName();
        File file = new File("/data/data/" + packageName + "/databases/");
        if (file.exists()) {
            crashBean.appendExtra("\ndatabase freeSize=");
            crashBean.appendExtra(String.valueOf(file.getFreeSpace()));
            crashBean.appendExtra("\ntotalSpace=");
            crashBean.appendExtra(String.valueOf(file.getTotalSpace()));
            
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                // listFiles can return null even after isDirectory succeeds, for example on an I/O
                // error, so the loop is guarded.
                if (listFiles != null) {
                    crashBean.appendExtra("\nfiles:\n");
                    for (File child : listFiles) {
                        crashBean.appendExtra(child.getName());
                        crashBean.appendExtra(".");
                        crashBean.appendExtra(String.valueOf(child.length()));
                        crashBean.appendExtra("\n");
                    }
                } else {
                    crashBean.appendExtra("path is not dir" + file.getAbsolutePath());
                }
            }
            // This is appended whether or not the folder listing above succeeded, so the parent
            // folder's listing always follows the space figures.
            crashBean.appendExtra(describeDirectory(file));
        } else {
            // When the databases folder is missing, only its path and a not-exist note are
            // recorded, with no space figures.
            crashBean.appendExtra(file.getAbsolutePath());
            crashBean.appendExtra("  not exist");
        }
    }

}
