/*
 * Common steps for one APM metric: record a start, record a duration, then report success together
 * with network metrics.
 */
package com.zaltatro.android.netmusic.search.ad.apm;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * apm指标统一上报处理接口
 */
public interface ApmReporter {

    public void reportStart();

    public void reportDuration(long duration);

    public void reportResult(boolean isSuc, NetTaskInfo netMetrics);

}
