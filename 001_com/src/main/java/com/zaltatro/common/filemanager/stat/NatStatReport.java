/*
 * Builds a statistics GET request from a RefreshStat. prepare() copies the device version,
 * platform id, mapped network type and every counter of the stat into the inherited params map.
 * The target URL is looked up in config under the key from getConfigKey, and checkSendable gates
 * sending on UserVipHelper.isFlag31OrService. Responses and errors are ignored.
 */
package com.zaltatro.common.filemanager.stat;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.downloadengine.stat.RefreshStat;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

public class NatStatReport extends StatisticsSender {
    Context context;
    RefreshStat stat;

    /**
     * Package-private: P2PStatManager.onRefreshStat creates one for each non-null RefreshStat it
     * receives and passes it to StatisticsDispatcher.
     */
    NatStatReport(final Context context, final RefreshStat stat) {
        super(context);
        this.context = null;
        this.stat = null;
        this.context = context;
        this.stat = stat;
    }

    @Override
    public void prepare() {
        // Device and network fields are read on every prepare call, so they describe the device
        // when the report is prepared, not when the stat was collected.
        final DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(this.context);
        final String version = deviceInfo.getVersion();
        final String platId = deviceInfo.getPlatId();
        final String networkType = DisplayUtils.getNetworkType(this.context);
        this.params.put("type", String.valueOf(53));
        this.params.put("platid", platId);
        this.params.put("ver", version);
        // The raw network type string goes through mapNetworkType, which comes from
        // StatisticsSender, before it is sent.
        this.params.put("nettype", this.mapNetworkType(networkType));
        this.params.put("nat", String.valueOf(this.stat.getNatType()));
        this.params.put("cntHash", String.valueOf(this.stat.getHashCount()));
        this.params.put("cntSucc", String.valueOf(this.stat.getSuccessCount()));
        this.params.put("cntReqSucc", String.valueOf(this.stat.getRequestSuccessCount()));
        this.params.put("cntReq", String.valueOf(this.stat.getRequestCount()));
        this.params.put("dReq", String.valueOf(this.stat.getRequestDuration()));
        this.params.put("cntFile", String.valueOf(this.stat.getFileCount()));
        this.params.put("cntOther", String.valueOf(this.stat.getOtherCount()));
        this.params.put("cntAudio", String.valueOf(this.stat.getAudioCount()));
        this.params.put("cntMV", String.valueOf(this.stat.getMvCount()));
        this.params.put("cntApp", String.valueOf(this.stat.getAppCount()));
        this.params.put("cntImg", String.valueOf(this.stat.getImageCount()));
        // After its counters are copied into params, the field is replaced with a new RefreshStat,
        // so this report no longer holds the caller's object and a later prepare reads the new
        // object's values.
        this.stat = new RefreshStat();
    }

    @Override
    public void handleResponse(final byte[] array) {
    }

    @Override
    public void onError(final String s) {
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        // The endpoint is read from ConfigManager2 on each call, so it follows whatever value is
        // configured for getConfigKey at send time.
        return ConfigManager2.getInstance().getString(this.getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return ListenConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public boolean checkSendable() {
        return UserVipHelper.isFlag31OrService();
    }
}
