/*
 * Sends a type 16 version-guide record by GET, carrying the app name and stat type given to the
 * constructor alongside device details. Its URL key comes from ListenConfigKeys, not from
 * AppConfigKeys as in the other tasks. checkSendable always returns true, and errors and responses
 * are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class VersionGuideTask extends StatisticsSender {
    private String appName;
    private int statType;

    public VersionGuideTask(Context context, String appName, int statType) {
        super(context);
        this.appName = appName;
        this.statType = statType;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return ListenConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public void prepare() {
        DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.formatImei(dev.getImei()).toString();
        String plat = dev.getPlatformId();
        String nettype = dev.getNetworkType();
        String apiver = String.valueOf(dev.getApiVersion());

        params.put("type", "16");
        // The app name is URL-encoded, and the stat type is sent as its decimal string, so 2 gives
        // stype "2".
        params.put("appname", UrlEncodeUtils.urlEncode(appName));
        params.put("stype", String.valueOf(statType));
        params.put("imei", imei);
        params.put("platid", plat);
        params.put("apiver", apiver);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("nettype", mapNetworkType(nettype));
        // ver is the numeric version code rather than the version string from DeviceInfo2.
        params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        // model and wh are always sent as empty values, so the keys are present but carry nothing.
        params.put("model", "");// 手机型号
        params.put("wh", "");// 手机屏幕分辨率
        if (DebugLog.isDebug)
            DebugLog.e("versionguide", "发送参数---" + params);
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean checkSendable() {
        return true;
    }
}
