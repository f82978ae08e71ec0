/*
 * Reports a crash statistic by POST to the URL configured under the crash key. The report carries
 * device, build, channel, beta, first-launch, patch, plugin and native library version data. The
 * base StatisticsSender calls checkSendable, which refuses packages flagged debuggable, and
 * prepare, which fills the shared params map. isOffline and shouldSendImmediately both return
 * true, and the response and errors are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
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
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class CrashTask extends StatisticsSender {

    private int statType;
    private String time;
    private boolean firstLaunch;

    /**
     * statType is sent as type, time is URL-encoded into posttime, and firstLaunch becomes isfirst
     * "1" or "0".
     */
    public CrashTask(Context context, int statType, String time, boolean firstLaunch) {
        super(context);
        this.statType = statType;
        this.time = time;
        this.firstLaunch = firstLaunch;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlCrash;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceinfo = DisplayUtils.getDeviceInfo(context);
        String imeistr = StringUtils.toText(deviceinfo.getImei()).toString();
        String app_version = deviceinfo.getVersion();
        String pid = deviceinfo.getPlatId();
        String stat_type = String.valueOf(statType);
        String posttiem = UrlEncodeUtils.urlEncode(time);
        String system = deviceinfo.getSystem();
        String apiver = String.valueOf(deviceinfo.getApiVer());
        // m is the MD5 of the IMEI text, the app version and a fixed salt, joined in that order.
        // DayUseTask2 and StartupTask build m the same way, so changing the order or the salt
        // changes the m that all three send.
        String msg = imeistr + app_version + "YOUR_SIGN_SALT";
        String md5 = new Md5Helper().hash(msg);
        String model = UrlEncodeUtils.urlEncode(deviceinfo.getModel());

        // The channel id is read through the application context rather than the task's context;
        // an empty or null result is sent as an empty string.
        String chl = DisplayUtils.getChannelId(KGCommonApplication.getContext());

        params.put("imei", imeistr);
        params.put("ver", app_version);
        params.put("plat", pid);
        params.put("type", stat_type);
        params.put("posttime", posttiem);
        params.put("system", system);
        params.put("apiver", apiver);
        params.put("m", md5);
        params.put("model", model);
        params.put("chl", TextUtils.isEmpty(chl) ? "" : chl);
        params.put("huidu", DisplayUtils.isBetaVersion() ? "1" : "0");
        params.put("isfirst", this.firstLaunch ? "1" : "0");
        //add patchid for dex patch;
        params.put("patchid", PatchInfo.getPatchId());
        if (DebugLog.enabled) DebugLog.log("StatisticsNew", "添加版本号 ");
        // putVersions writes further version entries straight into the same params map, next to
        // the keys set above.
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
    public void handleResponse(byte[] response) {

    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean checkSendable() {
        // 调试版本不上报
        if (getConfigValue()) {
            return false;
        }
        if (DebugLog.enabled) {
            DebugLog.log("StatisticsNew", "-->add CrashTask record");
        }
        return true;
    }

    /**
     * Returns true when the package's ApplicationInfo has the FLAG_DEBUGGABLE bit set. If the
     * package info is not found, it prints the stack trace and returns false, so the crash report
     * can still be sent.
     */
    private boolean getConfigValue() {
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = InstalledAppListMonitor.getPackageInfo(mPackageManager, context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        return (mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onError(String errorString) {

    }

    /**
     * Both overrides return true unconditionally to the base class.
     */
    @Override
    protected boolean isOffline() {
        return true;
    }

    @Override
    protected boolean shouldSendImmediately() {
        return true;
    }
}
