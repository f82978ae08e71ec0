/*
 * Answers gray-package checks: one reads the channel value once and caches it in a static field,
 * the other is fixed at false.
 */
package com.zaltatro.common.utils;

import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 灰度包工具类
 */
public class GrayPackageUtil {
    /** 是否为灰度包的变量 */
    private static Boolean isGray;

    /**
     * 是否为VIPER灰度包
     */
    public static boolean isViperGrayPackage() {
        SystemClock.elapsedRealtime();
        if (isGray == null) {
            // Gray unless the channel's "rc" value is exactly "1", so a missing value also counts
            // as gray.
            isGray = !String.valueOf(1).equals(ChannelUtils.getValue(KGCommonApplication.getContext(), "rc"));
            Log.e("GrayPackageUtil", "isGray = " + isGray);
        }
        return isGray;
    }

    /**
     * 获取是否是灰度包
     */
    public static boolean isGrayPackage() {
        return false;
    }
}
