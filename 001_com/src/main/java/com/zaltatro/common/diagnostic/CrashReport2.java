/*
 * Builds a one-string crash and load diagnostic report from the process state, class-loader
 * internals, storage sizes, device data and the dex, so and resource maps that callers fill
 * through the getters. Callers set fields such as dexName, systemSizeBeforeCopy and
 * fromApplication and record the failure with setError. They then call toString, which reads all
 * of this and appends the stack trace last. The static helpers for SD space, mount state and
 * stack-trace text can be used on their own, and toString reads system storage in KB through
 * StorageUtils.
 */
package com.zaltatro.common.diagnostic;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报的信息
 */
public class CrashReport2 {
    //资源
    private HashMap<String, String> resInfo = new HashMap<>();
    //dex
    private HashMap<String, String> dexInfo = new HashMap<>();
    //so
    private HashMap<String, String> soInfo = new HashMap<>();
    //额外消息
    private HashMap<String, String> extraInfo = new HashMap<>();
    /**
     * Volatile, so a value written on one thread is seen at once by reads on any other thread.
     */
    public volatile boolean copyFinished;

    public String dexName = "";
    public boolean verified;
    /**
     * 拷贝前系统可用空间(KB)
     */
    public long systemSizeBeforeCopy;
    /**
     * Reported as-is by toString; false unless a caller sets it.
     */
    public boolean fromApplication;
    /**
     * 错误信息
     */
    private String errorInfo;

    /**
     * 错误
     */
    public Throwable error;

    /**
     * Returns the map itself, not a copy, so entries a caller puts here show up in the next
     * toString as "key : value," pairs; getSoInfo and getResInfo work the same way.
     */
    public HashMap<String, String> getDexInfo() {
        return dexInfo;
    }


    public HashMap<String, String> getResInfo() {
        return resInfo;
    }


    public HashMap<String, String> getSoInfo() {
        return soInfo;
    }

    @Override
    public String toString() {
        // Sections are appended in a fixed order and separated by commas; reflection failures are
        // caught, so the storage, map and error sections are still written.
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("前台/后台进程：").append(KGCommonApplication.isForeProcess() ? "前台" : "后台").append(",");
            sb.append("系统版本是：").append(Build.VERSION.SDK_INT).append(",");
            sb.append("ClassLoader的信息如下：");
            // Below API 14 the loader's own array fields are read and their lengths reported; from
            // 14 on, the length comes from the dexElements array of the pathList object. A missing
            // field or a non-array value throws, and the catch below handles it.
            if (Build.VERSION.SDK_INT < 14) {
                Object mFiles = ReflectUtils.getFieldValue(KGCommonApplication.getContext().getClassLoader(), "mFiles");
                sb.append("mFiles:").append(Array.getLength(mFiles)).append("\r\n");
                Object mDexs = ReflectUtils.getFieldValue(KGCommonApplication.getContext().getClassLoader(), "mDexs");
                sb.append("mDexs:").append(Array.getLength(mDexs)).append("\r\n");
                Object mZips = ReflectUtils.getFieldValue(KGCommonApplication.getContext().getClassLoader(), "mZips");
                sb.append("mZips:").append(Array.getLength(mZips)).append("\r\n");
                Object mPaths = ReflectUtils.getFieldValue(KGCommonApplication.getContext().getClassLoader(), "mPaths");
                sb.append("mPaths:").append(Array.getLength(mPaths)).append(",");
            } else {
                Object mPathList = ReflectUtils.getFieldValue(KGCommonApplication.getContext().getClassLoader(), "pathList");
                Object dexElements = ReflectUtils.getFieldValue(mPathList, "dexElements");
                sb.append("dexElements:").append(Array.getLength(dexElements)).append(",");
            }
        } catch (Exception e) {
            // When reflection fails, the field layout of both loader classes is dumped instead, so
            // the report shows which field names this device actually has.
            sb.append("ClassLoader反射出现错误:").append(",");

            String pathClassLoadFiedls = dumpFields(PathClassLoader.class);
            sb.append("PathClassLoaser:").append(pathClassLoadFiedls).append(",");
            String dexClassLoadFiedls = dumpFields(DexClassLoader.class);
            sb.append("DexClassLoaser:").append(dexClassLoadFiedls).append(",");
            Log.e("frankchan", "ClassLoader反射出现错误：" + e.getMessage());
        } catch (Error e) {
            // Errors are caught too, so a linkage failure during reflection still lets the rest of
            // the report build.
            Log.e("frankchan", "ClassLoader反射出现错误：" + e.getMessage());
        }
        // Zero means no caller recorded the size before the copy; the current free size stands in,
        // so the before and after figures come out nearly equal.
        if (0 == systemSizeBeforeCopy) {
            systemSizeBeforeCopy = StorageUtils.getAvailableSystemSizeKb();
        }
        sb.append("SystemSizeCount：").append(StorageUtils.getTotalSystemSizeKb()).append(",");
        sb.append("SystemSizeBeforeCopy：").append(systemSizeBeforeCopy).append(",");
        sb.append("SystemSizeAfterCopy：").append(StorageUtils.getAvailableSystemSizeKb()).append(",");

        int libLength = 0;
        try {
            // list() gives null when the directory is absent or unreadable; the resulting
            // exception leaves libLength at 0.
            libLength = new File("/data/data/com.zaltatro.viper/lib").list().length;
        } catch (Exception e) {
        }
        sb.append("libLength：").append(libLength).append(",");

        boolean isSdMounted = isSdMounted();
        sb.append("SDAvailable：").append(isSdMounted).append(",");
        if (isSdMounted) {
            // Converts whole megabytes to KB to match the other sizes, e.g. 11 MB becomes 11264;
            // the fraction below one MB is already lost.
            sb.append("SDSize：").append(getSdAvailableMb() * 1024).append(",");
        }

        sb.append("DexName：").append(dexName).append(",");

        for (Map.Entry<String, String> entry : this.getDexInfo().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" : ").append(value).append(",");
        }

        for (Map.Entry<String, String> entry : this.getSoInfo().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" : ").append(value).append(",");
        }

        for (Map.Entry<String, String> entry : this.getResInfo().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" : ").append(value).append(",");
        }

        sb.append("应用是否安装在SD卡 ：").append(isAppOnSdCard()).append(",");
        sb.append("手机信息如下：").append(getDeviceInfo()).append(",");
        sb.append("是否application发出：").append(fromApplication).append(",");
        sb.append("errorInfo：").append(errorInfo).append("\n");
        // The trace comes last, with its newlines turned into HTML break tags by
        // stackTraceToString.
        sb.append(stackTraceToString(error));
        return sb.toString();
    }

    /**
     * A null throwable becomes a new Throwable carrying the text "NoFeature", so toString always
     * has a trace to print, taken at this call.
     */
    public void setError(String tag,Throwable throwable) {
        this.errorInfo = tag;
        this.error = throwable== null? new Throwable("NoFeature"):throwable;
    }

    /**
     * 获取出错信息。
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        // Each newline becomes a break tag, e.g. "a\nb\n" turns into "a<br />b<br />".
        return writer.toString().replace("\n", "<br />");
    }

    public static long getSdAvailableMb() {
        try {
            StatFs sf = new StatFs(CommonConstants.SDCARD_PATH);
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free bytes are block size times available blocks, divided by 1,048,576 with
            // truncation: 3000 blocks of 4096 bytes is 12,288,000 bytes, giving 11. Any failure,
            // e.g. a bad path, yields 0.
            return (availCount * blockSize) / (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isSdMounted() {
        try {
            // Only the mounted state counts; read-only or other states and any exception give
            // false.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            return false;
        }
    }

    private static String getDeviceInfo() {
        StringBuffer bf = new StringBuffer();
        bf.append(Build.DISPLAY).append(",");
        bf.append(Build.DEVICE).append(",");
        return bf.toString();
    }

    private static boolean isAppOnSdCard() {
        PackageManager pkmg = KGCommonApplication.getContext().getPackageManager();
        try {
            ApplicationInfo info = pkmg.getApplicationInfo(KGCommonApplication.getContext().getPackageName(), 0);
            // The bit is set when the package is installed on external storage; a missing package
            // name prints the exception and returns false.
            boolean fromSDCard = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
            return fromSDCard;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 列出类的成员变量及其成员变量（最多三层）。
     *
     * @param baseClass 要列出的类。
     * @return
     */
    private String dumpFields(Class<?> baseClass) {
        // Walks up to three levels: each field of the class, then each field of that field's type,
        // then each field of that second type, writing type and name followed by "--->", "====>"
        // or ";" for the respective level.
        StringBuffer buffer1 = new StringBuffer();
        List<Field> fields = ReflectUtils.getAllFields(baseClass);

        for (Field field : fields) {
            buffer1.append(field.getType().getName()).append(" ").append(field.getName()).append("--->");
            List<Field> fields2 = null;
            try {
                // String fields are not expanded; a failure while reading a type's fields leaves
                // fields2 null, and the field is written without children.
                if (!(field.getType().equals(String.class))) {
                    fields2 = ReflectUtils.getAllFields(field.getType());
                }
            } catch (Exception e) {
            }
            if (fields2 != null) {
                for (Field field2 : fields2) {
                    buffer1.append(field2.getType().getName()).append(" ").append(field2.getName()).append("====>");
                    List<Field> fields3 = null;
                    try {
                        if (!(field2.getType().equals(String.class))) {
                            // An array of a nested class has a name like "[Lpkg.Outer$Inner;";
                            // dropping the first two characters and the trailing semicolon gives
                            // "pkg.Outer$Inner", which Class.forName loads so the element's fields
                            // are listed. Other types, including arrays of top-level classes, are
                            // passed as they are.
                            if (field2.getType().getName().startsWith("[L") && field2.getType().getName().contains("$")) {
                                fields3 = ReflectUtils.getAllFields(Class.forName(field2.getType().getName().substring(2, field2.getType().getName().length() - 1)));
                            } else {
                                fields3 = ReflectUtils.getAllFields(field2.getType());
                            }
                            if (fields3 != null) {
                                for (Field field3 : fields3) {
                                    buffer1.append(field3.getType().getName()).append(" ").append(field3.getName()).append(";");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return buffer1.toString();
    }

}
