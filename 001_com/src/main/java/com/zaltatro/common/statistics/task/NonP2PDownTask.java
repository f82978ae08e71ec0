/*
 * Reports a non-P2P download's speed and quality, with network and proxy context, as a POST
 * statistics request. The adv flag drives both ends: it picks the listenStatsmoduleUrlKgm or
 * listenStatsmoduleUrlTno config key for getUrl, and in prepare it picks the id parameter and the
 * extra fields. checkSendable lets the report through only for users passing
 * UserVipHelper.isFlag31OrService with a positive speed. Responses and errors are ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

public class NonP2PDownTask extends StatisticsSender
{
    private int speed;
    private int quality;
    private long fileSize;
    private boolean isAdv;
    /**
     * adv chooses the endpoint and the parameter set, while isAdv is only reported, as the isadv
     * value 1 or 0, when adv is true.
     */
    private boolean adv;
    private int sdown;

    public NonP2PDownTask(Context context, int speed, int quality, long fileSize, boolean adv, boolean isAdv,
            int sdown)
    {
        super(context);

        this.speed = speed;
        this.quality = quality;
        this.fileSize = fileSize;
        this.adv = adv;
        this.isAdv = isAdv;
        this.sdown = sdown;
    }

    @Override
    public String getUrl()
    {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey()
    {
        if (adv)
        {
            return ListenConfigKeys.listenStatsmoduleUrlKgm;
        }
        else
        {
            return ListenConfigKeys.listenStatsmoduleUrlTno;
        }
    }

    @Override
    public void prepare()
    {
        DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);

        String ver = devInfo.getVersion();
        String platid = devInfo.getPlatformId();
        String nettype = devInfo.getNetworkType();

        // The two endpoints key the report differently: adv true sends type=37, and adv false
        // sends ttype=122.
        if (adv)
        {
            params.put("type", String.valueOf(37));
        }
        else
        {
            params.put("ttype", String.valueOf(122));
        }
        params.put("v", String.valueOf(speed));
        params.put("platid", platid);
        params.put("nettype", mapNetworkType(nettype));
        params.put("ver", ver);

        // On Wi-Fi only ntype=wifi is sent. Otherwise the active network type name and its extra
        // info go out, with empty or null extra info sent as an empty name.
        if (NetworkUtils.isWifi(context))
        {
            params.put("ntype", "wifi");
        }
        else
        {
            params.put("ntype", NetworkUtils.getActiveNetworkTypeName(context));
            String nettypename = NetworkUtils.getNetworkExtraInfo(context);
            params.put("name", TextUtils.isEmpty(nettypename) ? "" : nettypename);
        }
        // The agent parameter, as host:port, is added only when the platform reports a default
        // proxy host and a port other than -1.
        if (Proxy.getDefaultHost() != null && Proxy.getDefaultPort() != -1)
        {
            params.put("agent", Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());
        }
        // 下载音质
        params.put("quality", String.valueOf(quality));
        // adv true adds filesize and isadv; adv false adds sdown instead.
        if (adv)
        {
            // 文件大小
            params.put("filesize", String.valueOf(fileSize));
            // 是否广告
            params.put("isadv", String.valueOf(isAdv ? 1 : 0));
        }
        else
        {
            params.put("sdown", String.valueOf(sdown));
        }

        DebugLog.log("NonP2PDownTask", "ntype:" + params.get("ntype") + ",name:" + params.get("name") + ",agent:" + params.get("agent"));

    }

    @Override
    public boolean checkSendable()
    {
        // A speed of 0 or below, or a user failing the flag check, drops the report.
        if (UserVipHelper.isFlag31OrService() && speed > 0)
        {
            if (DebugLog.enabled)
            {
                DebugLog.log("StatisticsNew", "-->add NonP2PDownSpeedTask record ttype=122 mSpeed=" + speed);
            }
            return true;
        }

        return false;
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

}
