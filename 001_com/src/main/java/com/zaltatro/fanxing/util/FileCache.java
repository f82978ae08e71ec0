/*
 * Caches content as files named "<last key segment>.cach" in a fixed directory under external
 * storage. put serialises an object with Gson, turns it into a UTF-8 stream and writes it; get
 * reads the file back and parses it. Writes happen only with at least 10 MB free. Creating an
 * instance trims the directory by deleting the oldest cache files when the cache is too large or
 * space is low. Every path depends on external storage being mounted.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {
    private static volatile FileCache instance = null;
    private static String quotaKey = "7000";

    /**
     * Raw Comparator used by ensureSpace to sort files by lastModified in ascending order, so
     * index 0 is the oldest file.
     */
    private class FileModifiedComparator implements Comparator {
        private FileModifiedComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            return compareByModified((File) first, (File) second);
        }

        public int compareByModified(File first, File second) {
            if (first.lastModified() > second.lastModified()) {
                return 1;
            }
            return first.lastModified() == second.lastModified() ? 0 : -1;
        }
    }

    /**
     * Double-checked locking on the class, together with the volatile field, keeps a single
     * instance. quotaKey is reassigned on every call, not only the first.
     */
    public static FileCache getInstance(Context context) {
        if (instance == null) {
            synchronized (FileCache.class) {
                if (instance == null) {
                    instance = new FileCache();
                }
            }
        }
        quotaKey = String.valueOf(DisplayUtils.getVersionCode(context));
        return instance;
    }

    /**
     * The trim runs once per construction; later writes do not trim again.
     */
    public FileCache() {
        String cacheDir = getCacheDir();
        ensureSpace(cacheDir);
    }

    /**
     * Returns null only if encoding fails, which is caught and printed.
     */
    public InputStream toStream(String text) {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
            return byteArrayInputStream;
        } catch (Exception e) {
            e.printStackTrace();
            return byteArrayInputStream;
        }
    }

    /**
     * Lines are joined with no separator, so "a\nb" reads back as "ab". The caller's stream is
     * closed here, and a read error returns whatever was read before it.
     */
    public String readAll(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public void write(InputStream inputStream, String key) {
        if (inputStream == null) {
            return;
        }
        // With less than 10 MB free, or with storage unmounted (availableMb then returns 0), the
        // write is silently skipped.
        if (10 <= availableMb()) {
            String fileName = toCacheFileName(key);
            String cacheDir = getCacheDir();
            File dir = new FileHelper2(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File cacheFile = new FileHelper2(cacheDir + "/" + fileName);
            // Deleting first means a key always replaces its old file rather than appending to it.
            if (cacheFile.exists()) {
                FileUtils.deleteFile(cacheFile);
            }
            OutputStream outputStream = null;
            try {
                cacheFile.createNewFile();
                outputStream = new FileOutputStream(cacheFile);
                // Copies in 1 KB reads. Each read is copied into an array of exactly the bytes
                // read, so only those bytes are written.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byte[] chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                    outputStream.write(chunk);
                }
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                Log.w("FileCache", "FileNotFoundException");
            } catch (IOException e) {
                Log.w("FileCache", "IOException");
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string when the file is missing or any error occurs, so a caller cannot
     * tell an empty entry from an absent one.
     */
    public String read(String key) {
        String content = "";
        FileInputStream fileInputStream = null;
        try {
            String fileName = toCacheFileName(key);
            String cacheDir = getCacheDir();
            File cacheFile = new FileHelper2(cacheDir + "/" + fileName);
            if (cacheFile.exists()) {
                fileInputStream = new FileInputStream(cacheFile);
                content = readAll(fileInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    // Deletes the oldest cache files when the cache exceeds 10 MB or free space drops below 10 MB.
    private boolean ensureSpace(String path) {
        File dir = new FileHelper2(path);
        if (!dir.isDirectory()) {
            return true;
        }
        File[] cachedFiles = dir.listFiles();
        if (cachedFiles == null || cachedFiles.length <= 0) {
            return true;
        }
        if (Environment.getExternalStorageState().equals("mounted")) {
            // Only .cach files count toward the 10 MB total.
            int totalSize = 0;
            for (int i = 0; i < cachedFiles.length; i++) {
                if (cachedFiles[i].getName().contains(".cach")) {
                    totalSize += (int) cachedFiles[i].length();
                }
            }
            if (totalSize > 10485760 || 10 > availableMb()) {
                try {
                    // The count is 40% of all listed files plus one, truncated. With 10 files it
                    // is (int)(4.0 + 1.0) = 5, so the five oldest files are visited and those
                    // named .cach are deleted.
                    int removeCount = (int) ((cachedFiles.length * 0.4d) + 1.0d);
                    Arrays.sort(cachedFiles, new FileModifiedComparator());
                    for (int i = 0; i < removeCount; i++) {
                        if (cachedFiles[i].getName().contains(".cach")) {
                            FileUtils.deleteFile(cachedFiles[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reports whether more than 10 MB is free after trimming; the constructor discards
            // this result.
            return availableMb() > 10;
        }
        return false;
    }

    private int availableMb() {
        if (!TextUtils.equals(Environment.getExternalStorageState(), "mounted")) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Available bytes divided by 1 MiB. For example, 2,000,000 blocks of 4096 bytes give
            // 8,192,000,000 / 1,048,576 = 7812 MB after truncation. Any Throwable yields 0, which
            // blocks writes.
            return (int) ((((double) statFs.getAvailableBlocks()) * statFs.getBlockSize()) / 1048576.0d);
        } catch (Throwable unused) {
            return 0;
        }
    }

    private String toCacheFileName(String key) {
        // Only the segment after the last slash is kept, so "feed/list" and "home/list" both map
        // to list.cach. For a key ending in a slash, split drops the trailing empty string and the
        // segment before it is used.
        String[] parts = key.split("/");
        return parts[parts.length - 1] + ".cach";
    }

    private String getCacheDir() {
        // When storage is unmounted, the root is empty and the path begins with the fixed suffix
        // itself.
        return CommonConstants.getPath(getExternalRoot() + "//viper/fanxing/.live/.data/");
    }

    private String getExternalRoot() {
        File externalStorageDirectory = null;
        if (Environment.getExternalStorageState().equals("mounted")) {
            externalStorageDirectory = Environment.getExternalStorageDirectory();
        }
        return externalStorageDirectory != null ? externalStorageDirectory.toString() : "";
    }

    public void put(Context context, String key, Object value) {
        if (value != null) {
            // Null values are ignored. The write goes through getInstance, so it uses the shared
            // instance rather than necessarily this one.
            getInstance(context).write(getInstance(context).toStream(new Gson().toJson(value)), key);
        }
    }

    public <T> T get(Context context, String key, Class<T> cls) {
        try {
            // Any parse failure is printed and returns null instead of throwing.
            return new Gson().fromJson(getInstance(context).read(key), cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
