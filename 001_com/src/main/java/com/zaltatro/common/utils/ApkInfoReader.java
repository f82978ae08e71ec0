/*
 * Collects the running app's package name, icon, label and version into an ApkInfo value, and
 * checks whether a given package is installed. Package lookups go through the
 * InstalledAppListMonitor wrapper rather than calling PackageManager directly. loadApkInfo uses
 * two independent try blocks, so a failure while reading the icon or label is logged and the
 * version lookup is still attempted.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

/**
 * APK信息读取的工具类
 *
 */
public class ApkInfoReader {

    private Context context;
    private Resources resources;

    public ApkInfoReader(Context context) {
        this.context = context;
        // Resources are taken once from the constructor's context and reused by every loadApkInfo
        // call.
        this.resources = this.context.getResources();
    }

    /**
     * 读取当前应用的apk信息
     */
    public ApkInfo loadApkInfo() {
        ApkInfo info = new ApkInfo();

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            info.packageName = applicationInfo.packageName;
            info.iconId = applicationInfo.icon;
            // An app with no icon has id 0, which makes getDrawable throw; the catch then skips
            // the label read, leaving programName null while packageName and iconId are already
            // set.
            info.iconDrawable = this.resources.getDrawable(info.iconId);
            info.programName = this.resources.getText(applicationInfo.labelRes)
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Flags 0 ask for only the basic package fields, and the version fields are among
            // them.
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), info.packageName,
                    0);
            if (packageInfo != null) {
                info.versionCode = packageInfo.versionCode;
                info.versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * @return 判断是否已经安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Returns true only when the lookup yields a PackageInfo; an unknown package is logged and
        // gives false.
        PackageInfo packageInfo = null;

        try {
            packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return (packageInfo != null) ? true : false;
    }


    /**
     * An inner, non-static class, so each instance is tied to an ApkInfoReader; any field that was
     * not read keeps null or 0.
     */
    public class ApkInfo {
        /**
         * 包名
         */
        public String packageName;

        /**
         * 图标id
         */
        public int iconId;
        /**
         * 图标
         */
        public Drawable iconDrawable;
        /**
         * 程序名
         */
        public String programName;
        /**
         * 版本号
         */
        public int versionCode;
        /**
         * 版本名称
         */
        public String versionName;

        @Override
        public String toString() {
            return "ApkInfo [packageName=" + packageName + ", iconId=" + iconId
                    + ", iconDrawable=" + iconDrawable + ", programName="
                    + programName + ", versionCode=" + versionCode
                    + ", versionName=" + versionName + "]";
        }
    }
}
