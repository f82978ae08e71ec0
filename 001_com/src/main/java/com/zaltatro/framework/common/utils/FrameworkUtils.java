package com.zaltatro.framework.common.utils;

import android.content.Context;

/** Start-up of the framework utilities: they keep the application context that init hands them. */
public class FrameworkUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }
}
