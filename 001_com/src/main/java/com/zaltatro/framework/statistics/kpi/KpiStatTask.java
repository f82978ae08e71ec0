package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

/**
 * A KPI record of a type, with a sub type ("stype", as CidTypeTask sends it) and a flag: the
 * ringtone player sends type 18 with the ringtone's kind, or 12, after a play of 5 s or more.
 */
public class KpiStatTask extends StatisticsSender {

    private final int type;
    private final int subType;
    private boolean flag;

    public KpiStatTask(Context context, int type) {
        this(context, type, 0);
    }

    public KpiStatTask(Context context, int type, int subType) {
        super(context);
        this.type = type;
        this.subType = subType;
    }

    public KpiStatTask setFlag(boolean flag) {
        this.flag = flag;
        return this;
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
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        params.put("type", String.valueOf(type));
        params.put("platid", deviceInfo.getPlatId());
        params.put("imei", StringUtils.normalize(deviceInfo.getImei()).toString());
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", String.valueOf(deviceInfo.getApiVersion()));
        params.put("ver", deviceInfo.getVersionName());
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        if (subType != 0) {
            params.put("stype", String.valueOf(subType));
        }
        params.put("flag", flag ? "1" : "0");
    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
