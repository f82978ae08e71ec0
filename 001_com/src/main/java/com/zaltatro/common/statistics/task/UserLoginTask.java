/*
 * Sends a device-level login report as a POST to the listenStatsmoduleUrlLogin config key,
 * separate from the Kgm and Tno statistics keys. It is approved on every check and ignores
 * responses and errors. UserLoginExTask dispatches it from its own checkSendable.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class UserLoginTask extends StatisticsSender
{
    public UserLoginTask(Context context)
    {
        super(context);
    }

    @Override
    public String getUrl()
    {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey()
    {
        return ListenConfigKeys.listenStatsmoduleUrlLogin;
    }

    @Override
    public boolean checkSendable()
    {
        if (DebugLog.enabled)
        {
            DebugLog.log("StatisticsNew", "-->add UserLoginTask record");
        }
        
        return true;
    }

    @Override
    public void onError(String error)
    {

    }

    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    public void handleResponse(byte[] response)
    {
    }
    
    /**
     * Unlike the other reports it sends no type or ttype id. It names the platform id plat rather
     * than platid, and adds the system string from device info.
     */
    @Override
    public void prepare()
    {
        DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);

        // The IMEI goes through StringUtils.toCharSequence before toString, the same conversion
        // DeviceStatTask and RegisterStatTask use.
        String imei = StringUtils.toCharSequence(devInfo.getImei()).toString();
        String platid = devInfo.getPlatformId();
        String system = devInfo.getSystem();
        String ver = devInfo.getVersion();
        String nettype = devInfo.getNetworkType(); 

        params.put("imei", imei);
        params.put("plat", platid);
        params.put("system", system);
        params.put("ver", ver);
        params.put("nettype", mapNetworkType(nettype));
    }
}
