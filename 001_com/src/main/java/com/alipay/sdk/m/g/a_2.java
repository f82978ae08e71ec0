/*
 * Holds a single eagerly created instance, returned by a(), whose a(Context) reports the calling
 * app's own versionName from the package manager.
 */
package com.alipay.sdk.m.g;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import bootstrap.SecurityInit;

import sdk.SdkMark;

/**
 * 应用版本工具
 */
@SdkMark(code = 54)
public class a_2 {

    public static a_2 a;

    static {
        SecurityInit.init();
        a = new a_2();
    }

    public static a_2 a() {
        return a;
    }

    public String a(Context context) {
        try {
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), 16);
            // versionName can itself be null, and it is returned as is.
            return packageInfo.versionName;
        } catch (Exception e) {
            // 查询失败时返回默认版本号
            return "0.0.0";
        }
    }

}
