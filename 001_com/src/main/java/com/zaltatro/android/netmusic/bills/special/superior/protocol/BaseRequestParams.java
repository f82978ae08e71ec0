/*
 * Builds the signed query parameters, header map and gzip body used by the playlist requests. The
 * constructor fills params with client version, app id, platform and area code from config.
 * Subclasses then add their own entries and call signParams, which joins params into a query
 * string and stores an MD5 of appKey + query + appKey as signature. A parameter added after
 * signParams is not covered by the signature.
 */
package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.fanxing.util.GzipUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 功能:用于签名
 */

public class BaseRequestParams {
    /**
     * Hashtable.put throws NullPointerException on a null value, so a null from any constructor
     * lookup fails construction.
     */
    protected Hashtable<String, Object> params;
    private String appKey;
    private String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
    private String appId;
    private String areaCode;
    private String platform;

    public BaseRequestParams() {
        params = new Hashtable<>();
        appKey = ConfigManager2.getInstance()
                .getString(AppConfigKeys.listenUsersdkparamAppkey);
        appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        areaCode = UserVipHelper.getAreaCode();
        platform = DisplayUtils.getPlatform(KGCommonApplication.getContext());
        params.put("clientver", clientVer);
        params.put("appid", appId);
        params.put("plat", platform);
        params.put("area_code", areaCode);
    }

    public String buildQueryString() {
        return RequestParamsBuilder.joinParams(params);
    }

    /**
     * The key is placed on both sides of the query before hashing; if params already holds a
     * signature, a second signParams includes it in the hashed query and then replaces it.
     */
    public void sign(String query) {
        if (DebugLog.isDebug) DebugLog.debug("devsignature", "before md5:" + query);
        Md5Helper hp = new Md5Helper();
        String sorted_params = appKey + query + appKey;
        String signed_params = hp.getMd5(sorted_params);
        params.put("signature", signed_params);
    }

    public void signParams(){
        String query = buildQueryString();
        sign(query);
    }

    public Map<String, String> buildCommonParams() {
        Map<String, String> headMap = new HashMap<>();
        // Client time is whole seconds, truncated by integer division; for example, 12345 ms gives
        // 12.
        String clientTime = String.valueOf((System.currentTimeMillis() / 1000));
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        headMap.put("clienttime", clientTime);
        headMap.put("mid", mid);
        headMap.put("dfid", dfid);
        return headMap;
    }

    /**
     * If gzip fails, the raw bytes in the platform default charset are sent instead, under the
     * same JSON media type.
     */
    public static RequestBody buildRequestBody(String jsonRequestSettings) {
        byte[] array = null;
        try {
            array = GzipUtil.gzipCompress(jsonRequestSettings, "UTF-8");
        } catch (IOException e) {
            DebugLog.logException(e);
            array = jsonRequestSettings.toString().getBytes();
        }
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), array);

    }
}
