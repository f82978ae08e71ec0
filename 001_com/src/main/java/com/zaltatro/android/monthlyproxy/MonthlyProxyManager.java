package com.zaltatro.android.monthlyproxy;

import android.content.Context;

/** The discovery page's refresh of the monthly traffic package's state (MonthlyProxyHelper.check). */
public class MonthlyProxyManager {

    public static void refresh(Context context) {
        MonthlyProxyHelper.check(context);
    }
}
