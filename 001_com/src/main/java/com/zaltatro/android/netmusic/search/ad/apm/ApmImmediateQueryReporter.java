/*
 * Reports the immediate-return ad and material query to APM under its own key, using the same
 * start, duration and result steps as the download reporters.
 */
package com.zaltatro.android.netmusic.search.ad.apm;

import com.zaltatro.android.netmusic.search.ad.storage.AdStore;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * 广告及物料秒返回接口上报
 */
public class ApmImmediateQueryReporter implements ApmReporter {

    @Override
    public void reportStart() {
        com.zaltatro.common.apm.ApmReporter.getInstance().recordTime(ApmDataEnum.APM_SONG_SEARCH_AD_IMMEDIATELY_QUERY_PROTOCOL, System.currentTimeMillis());
    }

    @Override
    public void reportDuration(long duration) {
        com.zaltatro.common.apm.ApmReporter.getInstance().recordTime(ApmDataEnum.APM_SONG_SEARCH_AD_IMMEDIATELY_QUERY_PROTOCOL, duration);

    }

    @Override
    public void reportResult(boolean isSuc, NetTaskInfo netMetrics) {
        // Replacing null with an empty NetTaskInfo keeps fromNetInfo from failing and leaves all
        // three parameters at their defaults.
        if (netMetrics == null) {
            netMetrics = new NetTaskInfo();
        }
        AdStore.reportResult(ApmDataEnum.APM_SONG_SEARCH_AD_IMMEDIATELY_QUERY_PROTOCOL, isSuc, ApmParams.fromNetInfo(netMetrics));
    }
}
