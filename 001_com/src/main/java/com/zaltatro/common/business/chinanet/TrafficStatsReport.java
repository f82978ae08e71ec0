/*
 * Builds and sends one statistics report as a GET request. getUrl reads the endpoint from
 * ConfigManager2 under the key from getConfigKey. prepare fills the params map from device info
 * plus the stat type and optional source given at construction. Responses and errors are ignored,
 * and checkSendable returns true unconditionally.
 */
package com.zaltatro.common.business.chinanet;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class TrafficStatsReport extends StatisticsSender {
    /**
     * Report subtype, sent as the "stype" parameter; only the constructors assign it.
     */
    int statType;

    /** Where the user came from (the "unicom_source_key" extra of the monthly pages); -1 for none. */
    int source = -1;

    public TrafficStatsReport(Context paramContext, int paramInt) {
        super(paramContext);
        this.statType = paramInt;
    }

    /**
     * Chains to the two-argument constructor so statType is set first; passing -1 here has the
     * same effect as giving no source.
     */
    public TrafficStatsReport(Context paramContext, int paramInt, int source) {
        this(paramContext, paramInt);
        this.source = source;
    }

    @Override
    public ConfigKey getConfigKey() {
        return ListenConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        // Looks the endpoint up on each call instead of keeping it in a field.
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public void handleResponse(byte[] paramArrayOfbyte) {
    }

    @Override
    public void onError(String paramString) {
    }

    /**
     * Fills the query parameters from device info. "type" is always 46, "stype" carries the
     * value passed to the constructor, and "source" the source when one was given.
     */
    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(this.context);
        // formatImei's result is converted with toString, so a null from it would throw here
        // before any parameter is added.
        String imei = StringUtils.formatImei(deviceInfo.getImei()).toString();
        String ver = deviceInfo.getVersion();
        String platId = deviceInfo.getPlatformId();
        String apiVer = String.valueOf(deviceInfo.getApiVersion());
        this.params.put("type", String.valueOf(46));
        this.params.put("platid", platId);
        this.params.put("imei", imei);
        this.params.put("cid", DisplayUtils.getChannelId(this.context));
        this.params.put("apiver", apiVer);
        this.params.put("ver", ver);
        this.params.put("nettype",
                mapNetworkType(DisplayUtils.getNetworkType(this.context)));
        this.params.put("stype", String.valueOf(this.statType));
        // -1 is the default from the two-argument constructor, so in that case the "source" key is
        // left out of the query rather than sent as -1.
        if (this.source != -1)
            this.params.put("source", String.valueOf(this.source));
        if (DebugLog.isDebug)
            DebugLog.logError("xyz-telecom", "mparams:" + params);
    }

    @Override
    public boolean checkSendable() {
        return true;
    }
}
