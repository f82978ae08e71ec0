/*
 * Builds a ttype 110 record for the Tno statistics URL carrying an integer flag plus platform,
 * version name and mapped network type. checkSendable returns false unconditionally. The response
 * and error hooks are empty, and no headers are supplied.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;

public class FlagTask extends StatisticsSender {
    /**
     * Sent as "flag" in decimal form, e.g. value 3 gives flag=3.
     */
    private int flag;

    public FlagTask(Context context, int value) {
        super(context);
        flag = value;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlTno;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String ver = deviceInfo.getVersionName();
        String platform = deviceInfo.getPlatId();
        String nettype = deviceInfo.getNetworkType();
        // ttype is the int 110 converted to the string "110".
        params.put("ttype", String.valueOf(110));
        params.put("platid", platform);
        params.put("nettype", mapNetworkType(nettype));
        params.put("ver", ver);
        params.put("flag", String.valueOf(flag));
    }

    @Override
    public boolean checkSendable() {
        // Returns false for every instance, whatever the flag value is.
        return false;
    }

    @Override
    public void handleResponse(byte[] data) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
