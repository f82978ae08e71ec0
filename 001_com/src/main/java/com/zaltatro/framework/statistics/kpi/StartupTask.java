/*
 * Sends a startup report by GET to the URL under the listen module key, using the application
 * context instead of a caller's context. prepare fills the shared params with identity, version,
 * the salted hash, the first-launch flag, uuid, patch, plugin and native library versions.
 * checkSendable approves every instance, and isOffline and shouldSendImmediately return true.
 * Responses and errors are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.android.support.multidex.PatchInfo;

public class StartupTask extends StatisticsSender {

    private String time;
    private boolean firstLaunch;

    /**
     * time is URL-encoded into posttime, and firstLaunch becomes isfirst "1" or "0".
     */
    public StartupTask(String time, boolean firstLaunch) {
        super(KGCommonApplication.getContext());
        this.time = time;
        this.firstLaunch = firstLaunch;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceinfo = DisplayUtils.getDeviceInfo(context);
        String imeistr = StringUtils.toText(deviceinfo.getImei()).toString();
        String app_version = deviceinfo.getVersion();
        String pid = deviceinfo.getPlatId();
        String posttiem = UrlEncodeUtils.urlEncode(time);
        // Same recipe as the m hash in CrashTask and DayUseTask2: IMEI text, version, then the
        // fixed salt.
        String msg = imeistr + app_version + "YOUR_SIGN_SALT";

        String md5 = new Md5Helper().hash(msg);

        params.put("imei", imeistr);
        params.put("ver", app_version);
        params.put("platid", pid);
        params.put("type", "41");
        params.put("posttime", posttiem);
        params.put("m", md5);

        params.put("isfirst", this.firstLaunch ? "1" : "0");
        // extra_m is always sent, with an empty value.
        params.put("extra_m", "");
        //添加uuid
        params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        params.put("cso_type", "1005");
        params.put("patchid", PatchInfo.getPatchId());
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
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public void handleResponse(byte[] response) {
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public void onError(String errorString) {
    }

    @Override
    protected boolean isOffline() {
        return true;
    }

    @Override
    protected boolean shouldSendImmediately() {
        return true;
    }

    /**
     * The key comes from ListenConfigKeys, while ConcertsTask uses the field of the same name on
     * AppConfigKeys.
     */
    @Override
    public ConfigKey getConfigKey() {
        return ListenConfigKeys.listenStatsmoduleUrlKgm;
    }
}
