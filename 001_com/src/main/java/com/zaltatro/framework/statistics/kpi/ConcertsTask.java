/*
 * Builds a statistics report with the device's IMEI text, app version, platform id, a URL-encoded
 * city and a sub-type, and hands it to the StatisticsSender base. The base reads the URL from the
 * config value under this task's key, and prepare fills the params map that the base holds. The
 * request is a GET with null headers. checkSendable approves every instance, and the response and
 * errors are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.apache.http.Header;

public class ConcertsTask extends StatisticsSender {
    private String city;
    private String subType;

    /**
     * subType is stored as its decimal string (for example 7 becomes "7"), so prepare can put it
     * into the string params unchanged.
     */
    public ConcertsTask(Context context, String city, int subType) {
        super(context);
        this.city = city;
        this.subType = String.valueOf(subType);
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
        DeviceInfo2 deviceinfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.toText(deviceinfo.getImei()).toString();
        String app_version = deviceinfo.getVersion();
        String pid = deviceinfo.getPlatId();
        params.put("type", "43");
        params.put("platid", pid);
        params.put("imei", imei);
        params.put("ver", app_version);
        // The city is the only value URL-encoded here; the others are put as they come from
        // DeviceInfo2.
        params.put("city", UrlEncodeUtils.urlEncode(city));
        params.put("stype", subType);
        if (DebugLog.enabled) DebugLog.error("ConcertsTask", params.toString());
    }

    @Override
    public void handleResponse(byte[] response) {

    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public void onError(String errorString) {

    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public boolean checkSendable() {
        return true;
    }
}
