package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Sends a record of type "47" by GET when a skin is applied; skinCode is SkinPrefs.resolveSkinCode's
 * code of that skin (-1 custom, 0 default, else the skin file's MD5).
 */
public class SkinTraceTask extends StatisticsSender {
    private final String skinCode;

    public SkinTraceTask(Context context, String skinCode) {
        super(context);
        this.skinCode = skinCode;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public void prepare() {
        DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
        params.put("type", "47");
        params.put("platid", dev.getPlatformId());
        params.put("nettype", mapNetworkType(dev.getNetworkType()));
        params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("skin", skinCode == null ? "" : skinCode);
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
