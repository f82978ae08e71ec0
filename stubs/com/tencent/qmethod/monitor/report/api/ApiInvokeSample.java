// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): whether API calls are sampled, as the app's start parameters ask.
package com.tencent.qmethod.monitor.report.api;

import com.tencent.qmethod.monitor.PMonitor;
import com.tencent.qmethod.monitor.base.PMonitorInitParam;

public final class ApiInvokeSample {
    private ApiInvokeSample() {
    }

    public static boolean enableApiSample(String apiName) {
        PMonitorInitParam param = PMonitor.getInitParam();
        return param != null && param.isOpenApiInvokeAnalyse();
    }
}
