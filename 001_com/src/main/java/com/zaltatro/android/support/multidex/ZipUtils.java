/*
 * Packs a file or folder tree into a single zip file. zipFolder turns the path into a File and
 * hands it to zipInto. zipInto opens the output stream and starts the recursive addEntry walk from
 * an empty path. It reports success as a boolean, which zipFolder does not use.
 */
package com.zaltatro.android.support.multidex;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {


    /***
     * 压缩文件夹为zip
     * @param zippedFile 压缩结果zip包路径 如/sdcard/selected.zip
     * @param inputFolderPath 需要压缩的文件夹路径 如/sdcard/test/zip/
     */
    public static void zipFolder(String inputFolderPath, String zippedFile) {

        File sourceFile = new File(inputFolderPath);
        zipInto(zippedFile, sourceFile);

    }

    /**
     * On success the stream is closed inside the try, so a failure while finishing the archive
     * reaches the catch and yields false. closeQuietly in finally covers the paths where the
     * stream was left open.
     */
    private static boolean zipInto(String zippedFile, File sourceFile) {
        ZipOutputStream zos = null;
        try {
            try {
                zos = new ZipOutputStream(new FileOutputStream(zippedFile));
                // Empty root path example: a folder holding a.txt and b/c.txt gives entries
                // "a.txt", "b/", "b/c.txt".
                addEntry(zos, sourceFile, "");
                zos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            closeQuietly(zos);
        }
    }


    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable th) {
        }
    }


    /**
     * A directory adds a "path/" entry only when path is non-empty, so the root folder's own name
     * never appears in the archive. File contents are copied in 64 KB chunks. If listFiles returns
     * null for an unreadable directory, the loop throws, and zipInto returns false.
     */
    public static void addEntry(ZipOutputStream zos, File sourceFile, String path) throws Exception {

        if (sourceFile.isDirectory()) {
            File[] subFiles = sourceFile.listFiles();
            if (path.length() > 0) {
                ZipEntry zipEntry = new ZipEntry(path + "/");
                zos.putNextEntry(zipEntry);
            }

            String sub_path = (path.length() == 0 ? "" : path + "/");
            for (int i = 0; i < subFiles.length; i++) {
                addEntry(zos, subFiles[i], sub_path + subFiles[i].getName());
            }

        } else {

            FileInputStream fis = null;
            try {
                ZipEntry ze = new ZipEntry(path);
                zos.putNextEntry(ze);
                fis = new FileInputStream(sourceFile);
                byte[] buff = new byte[64 * 1024]; //64k缓冲
                int len;
                while ((len = fis.read(buff)) != -1) {
                    zos.write(buff, 0, len);
                }
            } finally {
                // Only the input file is closed here; the zip entry stays open until the next
                // putNextEntry or the stream's close finishes it.
                closeQuietly(fis);
            }
        }
    }


}
