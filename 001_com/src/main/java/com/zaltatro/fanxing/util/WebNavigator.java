/*
 * Opens a web page by calling startWebActivity on a web utility class looked up by name at run
 * time, so this code needs no compile-time reference to it.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

/**
 * 打开h5页面
 */
public final class WebNavigator {

    public static void openWebPage(Context activity, String linkUrl, String title) {
        try {
            Class<?> webUtils = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
            Method startWebActivity = webUtils.getDeclaredMethod("startWebActivity",
                    new Class[] { Context.class, String.class, String.class });
            // The method is static, so the receiver is null. Arguments go in the order context,
            // title, URL, which differs from this method's parameter order. Any failure is only
            // logged, and only when DebugLog is enabled.
            startWebActivity.invoke(null, new Object[] { activity, title, linkUrl });
        } catch (Throwable th) {
            if (DebugLog.enabled) {
                DebugLog.log("FxHook", "hook startWebActivity(Context,String,String) " + th.toString());
            }
        }
    }

}
