/*
 * Reports local and cloud playlist and favourite counts as a type "31" record to the Kgm URL. It
 * also sends normalized IMEI, platform, mapped network type and version code. The four counts are
 * fixed at construction and copied into params by prepare. The reply body is only written to the
 * debug log, and checkSendable always returns true.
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

public class ListLikeTask extends StatisticsSender {

    /**
     * 歌单数量和收藏数量的统计
     */
    private int localList, localILike, remoteList, remoteILike;
    /**
     * Arguments map in order to l_list, l_like, y_list and y_like, so swapping arguments swaps the
     * reported fields. For example, counts (3, 1, 0, 2) give l_list=3, l_like=1, y_list=0 and
     * y_like=2.
     */
    public ListLikeTask(Context context,int nListCount,int	nILikeCount,int  nRemoteListCount,int  nRemoteILikeCount) {
        super(context);
        localList = nListCount;
        localILike =	nILikeCount;
        remoteList =  nRemoteListCount;
        remoteILike =  nRemoteILikeCount;
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public void handleResponse(byte[] data) {
        if (DebugLog.enabled) {
            // The reply is decoded with the platform default charset only for logging; nothing is
            // stored.
            DebugLog.logDebug("LISTSTAT", new String(data));
        }
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
        String platid = deviceInfo.getPlatId();
        String nettype = deviceInfo.getNetworkType();

        params.put("type", "31");// 31:歌单数和收藏数的统计
        params.put("imei", imei);
        params.put("platid", platid);
        params.put("nettype", mapNetworkType(nettype));
        String ver = String.valueOf(DisplayUtils.getVersionCode(context));
        params.put("ver", ver);
        //上报歌曲数所带的字段l_list本地歌单数，y_list云端歌单数，l_like本地收藏歌单数，y_like云端收藏歌单数
        params.put("l_list",String.valueOf(localList));
        params.put("l_like",String.valueOf(localILike));
        params.put("y_list",String.valueOf(remoteList));
        params.put("y_like",String.valueOf(remoteILike));
        if(DebugLog.enabled)
            DebugLog.logDebug("LISTSTAT","localList:"+localList+",localILike:"+localILike+",remoteList:"+remoteList+",remoteILike"+remoteILike);
    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public String getMethod() {
        // Uses GET, unlike every other sender in this document that declares a method, which all
        // use POST.
        return "GET";
    }
}
