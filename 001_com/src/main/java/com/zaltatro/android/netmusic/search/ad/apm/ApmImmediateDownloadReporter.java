/*
 * Follows the same start, duration and result steps as the material download reporter, but records
 * under the key for immediate ad and material downloads and sends results through AdStore.
 */
package com.zaltatro.android.netmusic.search.ad.apm;

import com.zaltatro.android.netmusic.search.ad.storage.AdStore;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * 广告及物料秒下载请求上报
 */
public class ApmImmediateDownloadReporter implements ApmReporter {

    @Override
    public void reportStart() {
        com.zaltatro.common.apm.ApmReporter.getInstance().recordTime(ApmDataEnum.APM_SONG_SEARCH_AD_IMMEDIATELY_DOWN_METERIAL, System.currentTimeMillis());
    }

    @Override
    public void reportDuration(long duration) {
        com.zaltatro.common.apm.ApmReporter.getInstance().recordTime(ApmDataEnum.APM_SONG_SEARCH_AD_IMMEDIATELY_DOWN_METERIAL, duration);
    }

    @Override
    public void reportResult(boolean isSuc, NetTaskInfo netMetrics) {
        // A null metric is swapped for an empty NetTaskInfo because fromNetInfo dereferences it
        // directly; empty fields then keep the ApmParams defaults.
        if (netMetrics == null) {
            netMetrics = new NetTaskInfo();
        }
        AdStore.reportResult(ApmDataEnum.APM_SONG_SEARCH_AD_IMMEDIATELY_DOWN_METERIAL, isSuc, ApmParams.fromNetInfo(netMetrics));
    }
}
