/*
 * Reports a user login with the user id as a POST with ttype=100 to the listenStatsmoduleUrlTno
 * config key, and chains a second, device-level UserLoginTask report. The chaining happens in
 * checkSendable, which dispatches the new task and then always approves this one. Each call to
 * checkSendable therefore queues one more UserLoginTask.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class UserLoginExTask extends StatisticsSender
{
    private long userId;

    public UserLoginExTask(Context context, long userId)
    {
        super(context);

        this.userId = userId;
    }

    @Override
    public String getUrl()
    {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey()
    {
        return ListenConfigKeys.listenStatsmoduleUrlTno;
    }

    @Override
    public boolean checkSendable()
    {
        if (DebugLog.enabled)
        {
            DebugLog.log("StatisticsNew", "-->add UserLoginExTask record ttype=100");
        }
        
        // This is a side effect of the check: the UserLoginTask is dispatched before this task's
        // own parameters are built, and it reuses this task's context.
        StatisticsDispatcher.dispatch(new UserLoginTask(context));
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
    
    @Override
    public void prepare()
    {
        DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);

        String platid = devInfo.getPlatformId();
        String ver = devInfo.getVersion();
        String nettype = devInfo.getNetworkType();

        // The channel comes from device info and is sent as chl, while DeviceStatTask and
        // RegisterStatTask send a cid from DisplayUtils.
        params.put("chl", devInfo.getChannel());
        params.put("ttype", String.valueOf(100));
        params.put("uid", String.valueOf(userId));
        params.put("platid", platid);
        params.put("ver", ver);
        params.put("nettype", mapNetworkType(nettype));
    }

}
