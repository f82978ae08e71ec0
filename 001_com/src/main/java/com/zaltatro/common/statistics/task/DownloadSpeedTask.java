package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Reports how long a finished download (not on the P2P platform) took: its seconds, the count the
 * download listener passes, the file size and whether it was an MV (and an online one). Sent by
 * GET as a record of type "54".
 */
public class DownloadSpeedTask extends StatisticsSender
{
    private int seconds;
    private int count;
    private long fileSize;
    private boolean isMv;
    private boolean isOnlineMv;

    public DownloadSpeedTask(Context context, int seconds, int count, long fileSize, boolean isMv, boolean isOnlineMv)
    {
        super(context);
        this.seconds = seconds;
        this.count = count;
        this.fileSize = fileSize;
        this.isMv = isMv;
        this.isOnlineMv = isOnlineMv;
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

    /** A download that took no measurable time or had no size says nothing of speed. */
    @Override
    public boolean checkSendable()
    {
        return seconds > 0 && fileSize > 0;
    }

    @Override
    public void prepare()
    {
        DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);
        params.put("type", "54");
        params.put("platid", devInfo.getPlatformId());
        params.put("nettype", mapNetworkType(devInfo.getNetworkType()));
        params.put("ver", String.valueOf(DisplayUtils.getAppVersionCode(context)));
        params.put("time", String.valueOf(seconds));
        params.put("count", String.valueOf(count));
        params.put("filesize", String.valueOf(fileSize));
        params.put("ismv", isMv ? "1" : "0");
        params.put("isonline", isOnlineMv ? "1" : "0");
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
