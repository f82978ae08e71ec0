package com.lordaren.fireeye.crash.comm.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.fireeye.crash.comm.info.PlugInBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of the crash module: times, parcels, files, locks and threads.
 */
public class Utils {

    private static final String LOCK_FILE_SUFFIX = ".lock";

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() <= 0;
    }

    public static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app == null ? context : app;
    }

    /**
     * Local midnight of today, in ms.
     */
    public static long getTodayTimes() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String parseDate(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String getTime(long time) {
        return parseDate(new Date(time));
    }

    public static String parseThrowable(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Big-endian, 8 bytes.
     */
    public static byte[] long2Bytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return bytes;
    }

    public static long byte2Long(byte[] bytes) {
        long value = 0;
        if (bytes == null) {
            return value;
        }
        for (int i = 0; i < bytes.length && i < 8; i++) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A null map is written as -1 and read back as null.
     */
    public static void writeStrMap2Parcel(Parcel dest, Map<String, String> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static Map<String, String> readStrMapFromParcel(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    public static void writePlugInMap2Parcel(Parcel dest, Map<String, PlugInBean> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, PlugInBean> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, 0);
        }
    }

    public static Map<String, PlugInBean> readPlugInMapFromParcel(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, PlugInBean> map = new HashMap<String, PlugInBean>();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), PlugInBean.CREATOR.createFromParcel(in));
        }
        return map;
    }

    /**
     * Zips the source file into target, read bufferSize bytes at a time; false when it fails.
     */
    public static boolean zipFile(File source, File target, int bufferSize) {
        if (source == null || target == null || !source.exists() || !source.canRead()) {
            return false;
        }
        FileInputStream in = null;
        ZipOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new ZipOutputStream(new FileOutputStream(target));
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[bufferSize];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.closeEntry();
            return true;
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Appends the text to the file; a file that would pass maxSizeKb kilobytes starts anew.
     */
    public static void saveFileOutside(String path, String text, int maxSizeKb) {
        if (path == null || text == null) {
            return;
        }
        File file = new File(path);
        FileOutputStream out = null;
        try {
            boolean append = file.length() + text.length() <= maxSizeKb * 1024L;
            out = new FileOutputStream(file, append);
            out.write(text.getBytes("utf-8"));
            out.flush();
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Takes the named lock file in the app's files, shared by all its processes; a lock older than
     * expiredTime ms counts as left behind and is taken over. False while another holds it.
     */
    public static synchronized boolean tryLockSecurityFile(Context context, String name, long expiredTime) {
        if (context == null || isEmpty(name)) {
            return false;
        }
        try {
            File lock = new File(context.getFilesDir(), name + LOCK_FILE_SUFFIX);
            if (lock.exists()) {
                if (System.currentTimeMillis() - lock.lastModified() < expiredTime) {
                    return false;
                }
                lock.delete();
            }
            return lock.createNewFile();
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
            return false;
        }
    }

    public static synchronized boolean unLockSecurityFile(Context context, String name) {
        if (context == null || isEmpty(name)) {
            return false;
        }
        File lock = new File(context.getFilesDir(), name + LOCK_FILE_SUFFIX);
        return !lock.exists() || lock.delete();
    }

    /**
     * A started thread under the name, or null when it can't be started.
     */
    public static Thread startNewThread(Runnable runnable, String name) {
        try {
            Thread thread = new Thread(runnable);
            thread.setName(name);
            thread.start();
            return thread;
        } catch (Throwable t) {
            ELog.error("[Util] Failed to start a thread to execute task with message: %s", t.getMessage());
            return null;
        }
    }
}
