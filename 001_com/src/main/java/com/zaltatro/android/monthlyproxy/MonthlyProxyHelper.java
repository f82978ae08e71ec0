package com.zaltatro.android.monthlyproxy;

import android.content.Context;

import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;

/**
 * Keeps the monthly traffic package's state current when a page that streams opens: on a China
 * Unicom SIM with a network, the package status is asked again in the background
 * (UnicomProxyHelper.syncUnicomProxy, which stores what the carrier answers).
 */
public class MonthlyProxyHelper {

    public static void check(Context context) {
        if (context == null || !PeriodUtils.isUnicomSim() || !DisplayUtils.isNetworkAvailable(context)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UnicomProxyHelper.syncUnicomProxy();
            }
        });
    }
}
