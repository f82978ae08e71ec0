/*
 * Requests the ad list with a GET call signed by an MD5 key, caches the raw body and parses it
 * into an AdsListResult. fetchAds builds the parameters and runs the request through
 * RequestExecutor2 with a CacheCallback. It then asks that callback to parse the bytes it stored.
 * The body reaches getResponseData only through the callback's field, so setContent must have run
 * before getResponseData is called.
 */
package com.zaltatro.android.ads.request;

import android.content.Context;

import com.zaltatro.android.ads.model.AdsListResult;
import com.zaltatro.android.ads.parser.AdsListParser;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.android.audioidentify.IdentifyConfig;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class AdsFetcher {
    private Context context;
    private AdsListParser parser;

    public AdsFetcher(Context context) {
        this.context = context;
        parser = new AdsListParser();
    }

    public AdsListResult fetchAds() {
        int appId = IdentifyConfig.getIdentifyAppId();
        String appKey = IdentifyConfig.getIdentifyKey();
        long kgVersionCode = DisplayUtils.getVersionCode(context);
        long time = System.currentTimeMillis();
        Md5Helper md5 = new Md5Helper();
        AdsListResult result = new AdsListResult();
        AdsRequest request = new AdsRequest();
        CacheCallback callback = new CacheCallback();
        Hashtable<String, Object> param = new Hashtable<String, Object>(13);
        param.put("plat", DisplayUtils.getPlatform(context));
        param.put("channel", DisplayUtils.getChannelId(context));
        param.put("operator", DisplayUtils.getOperator());
        param.put("networktype", DisplayUtils.getNetworkType(context));
        // If encoding fails, phonebrand is left out of the parameters and the request still goes
        // out.
        try {
            param.put("phonebrand", URLEncoder.encode(DisplayUtils.getPhoneBrand(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.put("ismonthly", UnicomProxyHelper.isUnicomProxyOn() ? 1 : 0);
        param.put("isvip", UserVipHelper.isVipMember());
        param.put("appid", appId);
        param.put("clientver", kgVersionCode);
        param.put("clienttime", time);
        // The key is the MD5 of appId, appKey, version code and time concatenated as text: for
        // appId 3, key "k", version 100 and time 5 the input is "3k1005". clientver and clienttime
        // are sent with the same values that went into the key.
        param.put("key", md5.getMd5(appId + appKey + kgVersionCode + time));

        PassRecommendArgsUtil.putCommonArgs(param);

        request.setParams(param);
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) callback);
            // Runs only if execute did not throw; after an exception the result keeps its
            // defaults, items null and failed false.
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private class AdsRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            // The endpoint comes from this config key, and the request sends no body.
            return AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_DOWN;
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
            return "MediaActivity";
        }
    }

    private class CacheCallback extends AbsResponseCallback<AdsListResult> {
        private byte[] cachedBytes;

        @Override
        public void setContent(byte[] data) {
            // Empty bodies are neither kept nor cached, so an earlier cache entry under "adscache"
            // is left in place.
            if (data != null && data.length > 0) {
                cachedBytes = data;
                //写入缓存
                CacheManager.getInstance(context).put("adscache", data);
            }
        }

        @Override
        public void getResponseData(AdsListResult result) {
            AdsListResult tmpResult = parser.parseAdsList(cachedBytes);
            // A null parse (empty body or status 0) sets failed. Otherwise the parsed items and
            // the parser's failed flag are copied.
            if (result != null && tmpResult != null) {
                result.items = tmpResult.items;
                result.failed = tmpResult.failed;
            } else {
                result.failed = true;
            }
        }
    }
}
