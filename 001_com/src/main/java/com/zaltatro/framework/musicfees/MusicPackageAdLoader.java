/*
 * Requests a music-package advertisement for a singer and returns its fields in a
 * MusicPackageAdInfo. fetchMusicPackageAd gathers platform, version, VIP, carrier and signing
 * parameters. It sends them through MusicPackageAdRequest, which supplies the configured endpoint
 * key and the GET type. It then has AdResponseParser fill the info from the response text.
 * Exceptions are printed and the info is returned anyway, so callers should check its status code.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPackageAdLoader {
    /**
     * The result is never null. Its fields stay at their defaults when the request or parsing
     * fails, because every exception is caught here or in the parser.
     */
    public static MusicPackageAdInfo fetchMusicPackageAd(String singerName) {
        String appId  = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        int    appVer = DisplayUtils.getVersionCode(KGApplication.getContext());
        // The time is read once, so the clienttime parameter and the signature source use the same
        // value.
        long   time   = System.currentTimeMillis();

        MusicPackageAdInfo info = new MusicPackageAdInfo();

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat",      DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version",   appVer);
        params.put("phonebrand", UrlEncodeUtils.urlEncode(DisplayUtils.getPhoneBrand()));
        params.put("isvip",     UserVipHelper.isVipMember() ? 1 : 0);
        params.put("appid",     appId);
        params.put("clienttime", time);
        // request signature built from app id, app key, version and client time
        params.put("key",       new Md5Helper().hash(DisplayUtils.buildSignSource(
                appId, appKey, Integer.valueOf(appVer), Long.valueOf(time))));
        // The single-argument URLEncoder.encode uses the platform default charset, while the phone
        // brand goes through UrlEncodeUtils instead.
        params.put("singer_name", URLEncoder.encode(singerName));
        params.put("ismonthly", UnicomProxyHelper.isUnicomProxyOn() ? 1 : 0);
        params.put("operator", DisplayUtils.getOperator());
        PassRecommendArgsUtil.putCommonArgs(params);

        MusicPackageAdRequest  request  = new MusicPackageAdRequest();
        AdResponseParser       callback = new AdResponseParser();
        RequestExecutor2 executor =
                RequestExecutor2.create();

        request.setParams(params);
        try {
            // The cast selects the ResponseCallback form of request. getResponseData then parses
            // the responseString that the callback inherits from AbsResponseCallback.
            executor.request(request, (ResponseCallback) callback);
            callback.getResponseData(info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    static class MusicPackageAdRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            // The endpoint comes from this config key. No POST entity is built because the request
            // type is GET.
            return AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_CHARGER;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MusicPackageAd";
        }
    }

    static class AdResponseParser extends
            AbsResponseCallback<MusicPackageAdInfo> {

        @Override
        public void getResponseData(MusicPackageAdInfo info) {
            // A null or empty response returns without touching info, so its status code is never
            // set.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(responseString);
                int status = jsonObj.optInt("status");

                // Only status 1 counts as success, and only the first element of data is read. An
                // empty data array leaves status 1 with no ad fields. Absent fields fall back to
                // the optString and optInt defaults, an empty string and 0.
                if (status == 1) {
                    info.setStatusCode(1);
                    // getJSONArray throws if data is missing. The exception is caught below, but
                    // the status code was already set to 1.
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        JSONObject dataObject = jsonArray.getJSONObject(0);
                        info.setTitle(dataObject.optString("title"));
                        info.setUrl(dataObject.optString("url"));
                        info.setJumpType(dataObject.optInt("jump_type"));
                        info.setListenType(dataObject.optInt("listen_type"));
                        info.setSourceId(dataObject.optInt("source_id"));
                        info.setName(dataObject.optString("name"));
                        info.setSingerId(dataObject.optInt("singer_id"));
                        info.setSingerName(dataObject.optString("singer_name"));
                        info.setZjiUserId(dataObject.optInt("zji_user_id"));
                        info.setZjiListId(dataObject.optInt("zji_list_id"));
                        info.setViewSingId(dataObject.optInt("view_sing_id"));
                        info.setViewSingArgs(dataObject.optString("view_sing_args"));
                        info.setBannerUrl(dataObject.optString("banner_url"));
                        info.setImage(dataObject.optString("image"));
                        info.setId(dataObject.optInt("id"));
                    }
                } else {
                    // Any status other than 1 reads error_code with getInt, which throws when the
                    // key is absent. In that case no error code is set on info.
                    info.setErrorCode(jsonObj.getInt("error_code"));
                }

            } catch (Exception e) {
                // Fields assigned before the failure remain on info.
                e.printStackTrace();
            }
        }

    }
}
