package com.zaltatro.ktv.base;

import android.content.Context;

/**
 * The application context of the KTV pages, set once when KTV is first entered.
 */
public class KtvContext {
    private static volatile Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static boolean isReady() {
        return appContext != null;
    }
}
