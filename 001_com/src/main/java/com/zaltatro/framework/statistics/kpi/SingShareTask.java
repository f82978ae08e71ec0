/*
 * Adds the device fields used by the other tasks to the entity's share data and POSTs the record
 * under listenStatsmoduleUrlShare. checkSendable always returns true.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

/**
 * POSTs one sing-share record built from a KpiEntity: its type is sent as sing_type, its hash as
 * hash_name, its song id as sing_id, its name as sing_name and its channel as share_type.
 */
public class SingShareTask extends StatisticsSender {
    /**
     * Must be non-null, because prepare reads it without a check.
     */
    private KpiEntity entity;

    public SingShareTask(Context context, KpiEntity entity) {
        super(context);
        this.entity = entity;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlShare;
    }

    @Override
    public void prepare() {
        DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.formatImei(dev.getImei()).toString();
        String version = dev.getVersion();
        String plat = dev.getPlatformId();
        String apiver = String.valueOf(dev.getApiVersion());

        params.put("imei", imei);
        params.put("ver", version);
        params.put("chl", DisplayUtils.getChannelId(context));
        // The network type comes from DisplayUtils rather than DeviceInfo2 and is mapped by the
        // inherited mapNetworkType.
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("plat", plat);
        params.put("apiver", apiver);

        int sing_type = entity.getType();
        params.put("sing_type", String.valueOf(sing_type));

        // Types 1 and 3 identify the song by hash, and types 2 and 4 by numeric id. Any other type
        // sends neither key, so type 5 gives only sing_type.
        if (sing_type == 1 || sing_type == 3)
            params.put("hash_name", entity.getHash());
        else if (sing_type == 2 || sing_type == 4)
            params.put("sing_id", String.valueOf(entity.getSongId()));

        // Every space is removed before URL encoding, so "My Song" is sent as "MySong". A null
        // name throws here.
        params.put("sing_name", UrlEncodeUtils
                .urlEncode(entity.getName().replaceAll(" ", "")));
        params.put("share_type", String.valueOf(entity.getChannel()));
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean checkSendable() {
        return true;
    }
}
