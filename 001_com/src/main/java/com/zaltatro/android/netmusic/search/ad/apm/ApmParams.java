/*
 * Holds the three string parameters sent with an APM result. They start from fixed defaults, and
 * fromNetInfo overrides each one only with a non-empty value from a NetTaskInfo.
 */
package com.zaltatro.android.netmusic.search.ad.apm;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * apm指标统一上报参数实体类
 */
public class ApmParams {

    public String errorMessage = "";

    public String httpStatus = "1";

    public String errorCode = "000";

    public static ApmParams fromNetInfo(NetTaskInfo netMetrics) {
        ApmParams params = new ApmParams();
        if (!TextUtils.isEmpty(netMetrics.getCode())) {
            params.errorMessage = netMetrics.getCode();
        }

        if (!TextUtils.isEmpty(netMetrics.getDetail())) {
            params.errorCode = netMetrics.getDetail();
        }
        // A retry count of 0 or less keeps the default, while a count of 2 is stored as "2".
        if (netMetrics.getRetryCount() > 0) {
            params.httpStatus = "" + netMetrics.getRetryCount();
        }
        return params;
    }
}
