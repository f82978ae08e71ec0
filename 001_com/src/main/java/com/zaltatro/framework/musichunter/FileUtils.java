/*
 * Static helpers that read, check, append to and create files given as path strings. Each public
 * method catches exceptions itself and reports failure as a null array or a false result instead
 * of throwing.
 */
package com.zaltatro.framework.musichunter;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class FileUtils {

    /**
     * Returns null when the file does not exist or any step throws; otherwise an array sized from
     * file.length(), filled by a single read call.
     */
    public static byte[] readBytes(String str) {
        byte[] bytes = null;
        try {
            File file = new File(str);
            if (file.exists()) {
                bytes = new byte[((int) file.length())];
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(bytes);
                fileInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static boolean isFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            return new File(str).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the missing parent directories of a path that does not exist yet; an existing path
     * is left alone.
     */
    private static void createPath(String str) {
        File file = new File(str);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
    }

    /**
     * Writes only when the file already exists, appending to its end. A missing file still yields
     * true with nothing written, so only an exception produces false.
     */
    public static boolean appendBytes(String str, byte[] bytes) {
        try {
            File file = new File(str);
            if (file.exists()) {
                createPath(str);
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * For an existing file, isOverWrite equal to 1 deletes it and recreates it empty, while any
     * other value returns true and leaves it as is. For a new path the parent directories are
     * created first.
     */
    public static boolean createFile(String str, int isOverWrite) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            File file = new File(str);
            if (file.exists()) {
                if (isOverWrite != 1) {
                    return true;
                }
                file.delete();
            } else {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            file.createNewFile();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
