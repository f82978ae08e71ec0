/*
 * Builds common request parameters from app config and device info at construction. It signs them
 * by taking the MD5 of the rendered query placed between two copies of the configured key.
 * getDeviceParams returns the time and device ids in a separate map that is not part of the signed
 * set.
 */
package com.zaltatro.android.app.basic.data;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class BasicRequestParams {

    /**
     * Hashtable rejects null values, so each value put here, including one read from a missing
     * config entry, would throw NullPointerException in the constructor.
     */
    protected Hashtable<String, Object> params = new Hashtable();

    private String key = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
    private String clientVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
    private String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
    private String areaCode = UserVipHelper.getAreaCode();
    private String platform = DisplayUtils.getPlatform(KGCommonApplication.getContext());


    public BasicRequestParams() {
        params.put("clientver", clientVersion);
        params.put("appid", appId);
        params.put("plat", platform);
        params.put("area_code", areaCode);
    }

    public String toQueryString() {
        return RequestParamsBuilder.toQueryString(params);
    }

    public void sign(String query) {
        String signature = null;
        if (DebugLog.isDebug)
            DebugLog.log("dev_signature", "before md5:" + query);
        // The digest covers whatever query string is passed in; with signQuery that is the params
        // as rendered at call time, so parameters added afterwards are not covered.
        signature = new Md5Helper().getMd5(key + query + key);
        params.put("signature", signature);
    }

    public void signQuery() {
        sign(toQueryString());
    }


    public Map<String, String> getDeviceParams() {
        Map<String, String> result = new HashMap<>();
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        long clienttime = System.currentTimeMillis() / 1000;
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        result.put("clienttime", String.valueOf(clienttime));
        result.put("mid", mid);
        result.put("dfid", dfid);
        return result;
    }
}
