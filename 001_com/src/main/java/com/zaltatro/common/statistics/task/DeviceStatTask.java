/*
 * Reports device details and three offline-download counters (local, network, deletions) as a GET
 * statistics request to the URL stored under the listenStatsmoduleUrlKgm config key. The
 * constructor captures the counters and a mode, and prepare turns device info and counters into
 * query parameters. The mode decides the follow-up: in mode 1 an "OK" reply clears the stored
 * offline delete count, and in mode 0 onError adds delTimes back to that stored count.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.settings.OfflinePreferences;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class DeviceStatTask extends StatisticsSender
{
    private int localNum;
    private int netNum;
    private int delTimes;
    /**
     * Selects what happens after sending: 1 resets the stored delete count on an OK reply, 0
     * restores it in onError, and any other value does neither.
     */
    private int mode;

    public DeviceStatTask(Context context, int netNum, int localNum, int delTimes, int mode)
    {
        super(context);

        this.localNum = localNum;
        this.netNum = netNum;
        this.delTimes = delTimes;
        this.mode = mode;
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
        // There is nothing to report when all three counters are zero; e.g. (0,0,0) is skipped but
        // (0,0,3) is sent.
        if (localNum == 0 && netNum == 0 && delTimes == 0)
        {
            return false;
        }

        return true;
    }

    @Override
    public void handleResponse(byte[] response)
    {
        if (mode == 1)
        {
            // The reply bytes are read as a string in the platform default charset and compared
            // case-insensitively, so "ok" also clears the count.
            String result = new String(response);
            if ("OK".equalsIgnoreCase(result))
            {
                OfflinePreferences.getInstance().setOfflineDownloadDeleteNum(0);
            }
        }
    }

    @Override
    public void prepare()
    {
        DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);

        String imei = StringUtils.toCharSequence(devInfo.getImei()).toString();
        String platid = devInfo.getPlatformId();
        String nettype = devInfo.getNetworkType();
        String apiver = String.valueOf(devInfo.getApiVersion());
        String wh = UrlEncodeUtils.urlEncode(devInfo.getScreenSize());
        String model = UrlEncodeUtils.urlEncode(devInfo.getModel());
        
        params.put("type", "23");
        params.put("imei", imei);
        params.put("platid", platid);
        params.put("apiver", apiver);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("nettype", mapNetworkType(nettype));
        params.put("ver", String.valueOf(DisplayUtils.getAppVersionCode(context)));
        params.put("model", model);
        params.put("wh", wh);
        params.put("local_num", String.valueOf(localNum));
        params.put("net_num", String.valueOf(netNum));
        params.put("deltimes", String.valueOf(delTimes));
    }

    @Override
    public void onError(String error)
    {
        // This adds rather than overwrites: with 2 stored and delTimes 3, the stored count becomes
        // 5.
        if (mode == 0 && delTimes != 0)
        {
            int num = OfflinePreferences.getInstance().getOfflineDownloadDeleteNum();
            OfflinePreferences.getInstance().setOfflineDownloadDeleteNum(num + delTimes);
        }
    }

    @Override
    public String getMethod()
    {
        return "GET";
    }

}
