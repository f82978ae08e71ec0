/*
 * Static helpers that delete a file or directory tree and test whether a path exists, both
 * returning false for an empty path or on any exception.
 */
package com.zaltatro.fanxing.util2;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {
    private final static int SEED_VALUE = 41;
    /**
     * 删除文件或文件夹（含其中所有内容）
     */
    public static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // Children are deleted first because File.delete fails on a non-empty directory; when
            // listFiles returns null, the directory is removed only if already empty.
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath());
                    }
                }
            }
            file.delete();
            // Success is judged by absence, so a path that never existed also returns true.
            return !file.exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断文件是否存在
     * @param path 文件路径
     * @return true 文件存在，否则false
     */
    public static boolean exists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
        }
        return false;
    }
}
