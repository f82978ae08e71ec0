/*
 * Sends a usage report by POST, at most once per calendar day, to the URL under the use key. The
 * report carries identity, channel, network type, the salted hash, patch, model, plugin and native
 * library versions. checkSendable checks whether the stored last-use time, kept in seconds, falls
 * on today, and records the current time when it approves. getStatType supplies active_type and is
 * protected, so a subclass can change the reported type without touching prepare. isOffline
 * returns true.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibUtils;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

public class DayUseTask2 extends StatisticsSender {

    public DayUseTask2(Context context) {
        super(context);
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
        DeviceInfo2 deviceinfo = DisplayUtils.getDeviceInfo(context);
        String imeistr = StringUtils.toText(deviceinfo.getImei())
                .toString();
        String chnl = deviceinfo.getChannel();
        String app_version = deviceinfo.getVersion();
        String pid = deviceinfo.getPlatId();
        String nettype = deviceinfo.getNetType();
        String wh = deviceinfo.getWh();
        String locationid = "";
        String cellid = "";
        // active_type comes from the overridable getStatType, which returns 2 here.
        String active_type = String.valueOf(getStatType());
        String apiver = String.valueOf(deviceinfo.getApiVer());
        // The same hash recipe as in CrashTask and StartupTask: IMEI text, then version, then the
        // fixed salt.
        String md5msg = imeistr + app_version + "YOUR_SIGN_SALT";
        String md5 = new Md5Helper().hash(md5msg);
        params.put("imei", imeistr);
        params.put("chl", chnl);
        params.put("ver", app_version);
        params.put("plat", pid);
        // The raw network type is converted by mapNetworkType before it is sent.
        params.put("nettype", mapNetworkType(nettype));
        params.put("wh", wh);
        params.put("locid", TextUtils.isEmpty(locationid) ? "" : "");
        params.put("cellid", cellid);
        params.put("active_type", active_type);
        params.put("apiver", apiver);
        params.put("m", md5);
        //add for patch
        params.put("patchid", PatchInfo.getPatchId());
        //add for model
        params.put("model", DeviceInfoMonitor.getModel());
        net.jaltador.small.VersionParams.putVersions(params);
        //add so version
        StringBuffer soVersion = new StringBuffer();
        for (NativeLibName soName : NativeLibName.values()) {
            int soVer = NativeLibUtils.getVersion(soName.getLibName());
            if (soVer > 0) {
                soVersion.append(soName.getLibName());
                soVersion.append("_").append(soVer);
                soVersion.append(",");
            }
        }
        params.put("soversion", soVersion.toString());
        // 插件版本
        params.put("pluginver", String.valueOf(net.jaltador.small.Small.getSmallVersion()));
    }

    @Override
    public boolean checkSendable() {
        // The stored time is in seconds, so it is multiplied by 1000 for DateUtils.isToday, which
        // takes milliseconds. A stored 0 maps to 1970, is not today, and so lets the first report
        // through.
        if (DateUtils.isToday(SettingPreferences.getInstance().getTodayUseDate() * 1000l)) {
            return false;
        } else {
            // Now is recorded before the send, so a second check on the same day returns false
            // even if this report is never delivered.
            SettingPreferences.getInstance().setTodayUseDate(System.currentTimeMillis() / 1000l);
            if (DebugLog.enabled) {
                DebugLog.log("StatisticsNew", "-->add DayUseTask record");
            }
            return true;
        }
    }

    @Override
    public void handleResponse(byte[] response) {

    }

    @Override
    public String getMethod() {
        return "POST";
    }

    protected int getStatType() {
        return 2;
    }

    @Override
    protected boolean isOffline() {
        return true;
    }

    @Override
    public void onError(String errorString) {

    }
}
