package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Counts one downloaded song: netNum for a file fetched from the network, localNum for one the
 * download found already cached. Sent by GET as a record of type "51", with the counts under the
 * keys DeviceStatTask uses for its own.
 */
public class DownloadCountTask extends StatisticsSender
{
    private int netNum;
    private int localNum;

    public DownloadCountTask(Context context, int netNum, int localNum)
    {
        super(context);
        this.netNum = netNum;
        this.localNum = localNum;
    }

    @Override
    public String getUrl()
    {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey()
    {
        return ListenConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public boolean checkSendable()
    {
        return netNum != 0 || localNum != 0;
    }

    @Override
    public void prepare()
    {
        DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);
        params.put("type", "51");
        params.put("platid", devInfo.getPlatformId());
        params.put("nettype", mapNetworkType(devInfo.getNetworkType()));
        params.put("ver", String.valueOf(DisplayUtils.getAppVersionCode(context)));
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("net_num", String.valueOf(netNum));
        params.put("local_num", String.valueOf(localNum));
    }

    @Override
    public void handleResponse(byte[] response)
    {
    }

    @Override
    public void onError(String error)
    {
    }

    @Override
    public String getMethod()
    {
        return "GET";
    }
}
