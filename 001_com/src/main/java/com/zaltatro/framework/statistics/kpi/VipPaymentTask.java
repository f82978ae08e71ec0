/*
 * Sends a type 10 VIP statistics record by GET under listenStatsmoduleUrlKgm. The record combines
 * device details with the caller's stat type and the user's VIP level. The context comes from the
 * application, so callers pass only the stat type.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class VipPaymentTask extends StatisticsSender {
    /**
     * Set once and sent unchanged as stype, so 3 gives "3".
     */
    private final int statType;

    public VipPaymentTask(int statType) {
        super(KGCommonApplication.getContext());

        this.statType = statType;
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
        String imei = StringUtils.formatImei(dev.getImei()).toString();

        String version = dev.getVersion();
        String plat = dev.getPlatformId();
        String apiver = String.valueOf(dev.getApiVersion());
        params.put("type", "10");
        params.put("platid", plat);
        params.put("imei", imei);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", apiver);
        params.put("ver", version);
        // The network type from DisplayUtils is mapped by the inherited mapNetworkType.
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        // The VIP level is read when prepare runs, not at construction, so a level change between
        // the two shows in the record.
        params.put("user_vt", String.valueOf(UserVipHelper.getVipLevel()));
        params.put("stype", String.valueOf(statType));
        if (DebugLog.isDebug)
            DebugLog.e("VIPPaymentTask", "VIP相关统计 发送参数---" + params);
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
