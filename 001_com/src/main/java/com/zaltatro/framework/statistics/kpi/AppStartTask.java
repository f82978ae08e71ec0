/*
 * Reports an app start as a POST record under listenStatsmoduleUrlUse, carrying device, user,
 * skin, native-library and first-week details. The constructor marks a start stat as in flight
 * through LoginManager, and onError clears that mark on a network error. A static flag shared by
 * all instances holds back cold-start records until a warm-start task has been constructed in this
 * process. isOffline returns true for every instance.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.relinker.NativeLibUtils;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.session.SessionTracker;

public class AppStartTask extends StatisticsSender {

    /**
     * Shared across instances and only ever set to true in this class. The first non-cold-start
     * construction sets it, and after that cold-start records pass checkSendable.
     */
    private static boolean firstStartRecorded = false;
    private boolean isColdStart = false;

    public AppStartTask(Context context, boolean isColdStart) {
        super(context);
        this.isColdStart = isColdStart;
        // Set before anything is sent; onError resets it only for the network error string.
        LoginManager.setStartStatSending(true);
        if (!isColdStart)
            firstStartRecorded = true;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlUse;
    }


    @Override
    public void prepare() {
        DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.formatImei(dev.getImei()).toString();

        String chl = dev.getChannel();
        String version = dev.getVersion();
        String plat = dev.getPlatformId();
        String nettype = dev.getNetworkType();
        String wh = UrlEncodeUtils.urlEncode(dev.getResolution());
        String model = UrlEncodeUtils.urlEncode(dev.getModel());
        String act = String.valueOf(1);
        String apiver = String.valueOf(dev.getApiVersion());
        // m is the MD5 of the formatted IMEI, the version and a fixed suffix, concatenated in that
        // order.
        String m = new Md5Helper().toMd5(imei + version
                + "SALT_PLACEHOLDER");
        String mnc = DisplayUtils.getMnc(context);

        String currentSkinName = SkinPrefs.getSkinName();
        String currentSkinId = SkinPrefs.resolveSkinCode(currentSkinName);

        // 没卡的时候统计为五个0
        if (TextUtils.isEmpty(mnc)) {
            mnc = "00000";
        }

        // A cold start is reported as status 2, and any other start as 1.
        String statusValue = String.valueOf(isColdStart?2:1);

        params.put("imei", imei);
        params.put("uid", "" + CommonSettingPrefs.getInstance().getUserId());
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", CommonSettingPrefs.getInstance().getUuid());//获取UUID
        params.put("chl", chl);
        params.put("ver", version);
        params.put("plat", plat);
        params.put("nettype", mapNetworkType(nettype));
        params.put("wh", wh);
        params.put("locid", "");  // 当前地区
        if (TextUtils.isEmpty("")) {
            params.put("cellid", "");
        } else {
        	params.put("cellid", "");
        }
        params.put("active_type", act);
        params.put("apiver", apiver);
        params.put("m", m);
        params.put("mnc", mnc);
        params.put("model", model);
        params.put("user_att", UnicomProxyHelper.isUnicomProxyOn() ? "1" : "0");
        params.put("ring_tone", SettingPreferences.getInstance().isRingtoneUserValidTime() ? "1" : "0");
        params.put("huidu", DisplayUtils.isBetaVersion() ? "1" : "0");
        params.put("status", statusValue);

        // A null or empty skin code falls back to "0".
        params.put("themeid", TextUtils.isEmpty(currentSkinId) ? "0" : currentSkinId);

        params.put("patchid", PatchInfo.getPatchId());
        net.jaltador.small.VersionParams.putVersions(params);

        // Each native library with a positive version adds "name_version,", so two libraries give
        // for example "a_3,b_5," with the trailing comma kept. With none loaded, the value is an
        // empty string.
        StringBuffer buffer = new StringBuffer();
        for (NativeLibName libName : NativeLibName.values()){
            int version_code = NativeLibUtils.getVersion(libName.getLibName());
            if (version_code > 0){
                buffer.append(libName.getLibName()).append("_").append(version_code).append(",");
            }
        }
        params.put("soversion", buffer.toString());
        params.put("pluginver", String.valueOf(net.jaltador.small.Small.getSmallVersion()));

        //用户首次打开天数
        long openDays = SessionTracker.getDaysSinceFirstStart();
        // Users on days 1 through 7 get user_type 1 plus start_day, so 3 gives start_day "3". Day
        // 0, day 8 and later get user_type 0 and no start_day.
        if (openDays <= 7 && openDays >= 1){
            params.put("user_type", "1");
            params.put("start_day", String.valueOf(openDays));
        }else{
            params.put("user_type", "0");
        }

        if (DebugLog.isDebug)
            DebugLog.log("AppStartTask", "增加是否彩铃用户-----" + params);
    }

    @Override
    public void onError(String error) {
        // Only the exact "network error" message releases the sending flag; any other error leaves
        // it set.
        if ("network error".equals(error)) {
            LoginManager.setStartStatSending(false);
        }
    }

    @Override
    public boolean checkSendable() {
        // A cold-start task created before any warm-start task returns false here. Once
        // AppStartTask(context, false) has been constructed, later cold-start tasks return true.
        if(isColdStart&&!firstStartRecorded)
            return false;
        if (DebugLog.isDebug) {
            DebugLog.log("StatisticsNew", "-->add AppStartTask record");
        }
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    protected boolean isOffline() {
        return true;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

}
