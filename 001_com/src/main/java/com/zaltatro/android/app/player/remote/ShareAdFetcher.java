/*
 * Fetches share ads of a given type with a signed GET request and parses them into a
 * ShareAdResult. fetchShareAds gathers the app id, app key, version code and client time in
 * seconds, and hashes them into a key with CodeUtils.buildHash. It adds the type and
 * recommendation arguments, runs the request, and always has the callback parse whatever response
 * it holds. The callback marks errors with status 0 and collects ads in order. It stops at the
 * first ad with no image, or with jump type 3 and rank id 0.
 */
package com.zaltatro.android.app.player.remote;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.dialog8.playlist.ShareAdEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAdFetcher {

    public static class ShareAdResult {
        /**
         * The capacity of 3 only sizes the list; more ads can still be added.
         */
        public ArrayList<ShareAdEntity> ads = new ArrayList<>(3);
        /**
         * 0 for an empty response, an error status or an empty data array; 1 once a non-empty data
         * array is found.
         */
        public int status;
        public int errorCode;
    }

    public ShareAdResult fetchShareAds(int type) {
        ShareAdResult shareResult = new ShareAdResult();
        Hashtable<String, Object> requestParam = new Hashtable<>();
        String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        // An empty app id becomes 0, so Long.valueOf is never handed an empty string.
        long appIDLong = Long.valueOf(TextUtils.isEmpty(appid) ? "0" : appid);
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);

        int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // Client time in seconds; the same value goes into the key as a string, so the sent time
        // and the hashed time match.
        long timeLong = System.currentTimeMillis() / 1000;
        requestParam.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        requestParam.put("version", versionCode);
        requestParam.put("appid", appIDLong);
        requestParam.put("clienttime", timeLong);
        // App id, version and time are hashed here and also sent as plain parameters; the app key
        // is only hashed.
        String key = CodeUtils.buildHash(appIDLong, appKey, versionCode, timeLong + "");
        requestParam.put("key", key);
        requestParam.put("type", type);
        PassRecommendArgsUtil.putRecommendArgs(-1, requestParam);

        ShareAdRequest request = new ShareAdRequest();
        request.setParams(requestParam);
        ShareAdCallback call = new ShareAdCallback(type);

        try {
            RequestExecutor2 executor2 = RequestExecutor2.create();
            executor2.request(request, (ResponseCallback) call);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the request threw; with no response string, status stays 0 and the list
        // stays empty.
        call.getResponseData(shareResult);
        return shareResult;
    }

    private class ShareAdRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_SHARE;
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
            return "playerFragment";
        }
    }

    private class ShareAdCallback extends AbsResponseCallback<ShareAdResult> {
        /**
         * Only type 0 reads the rank and jump fields; other types leave them at 0 or null.
         */
        private int type;
        public ShareAdCallback(int type) {
            this.type = type;
        }
        @Override
        public void getResponseData(ShareAdResult result) {

            if (TextUtils.isEmpty(responseString)) {
                result.status = 0;
            } else {
                try {
                    JSONObject finalObj = new JSONObject(responseString);
                    // Any nonzero status counts as valid; only 0 reads the error_code field.
                    boolean isValideData = finalObj.optInt("status") != 0;
                    if (!isValideData) {//status = 0时错误码在 error_code字段中
                        result.status = 0;
                        result.errorCode = finalObj.optInt("error_code");
                        return;
                    }
                    JSONArray array = finalObj.optJSONArray("data");
                    // A missing or empty data array returns with status still 0, no ads and no
                    // error code.
                    if (array == null || array.length() == 0) {
                        return;
                    }
                    // Status is set before any ad is checked, so it can be 1 with an empty list
                    // when the first ad is rejected.
                    result.status = 1;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ad = array.optJSONObject(i);
                        // An entry that is not an object is skipped and the loop goes on, unlike a
                        // rejected ad, which ends it.
                        if (ad == null) {
                            continue;
                        }
                        ShareAdEntity shareAdEntity = new ShareAdEntity();
                        shareAdEntity.title = StringUtils.decodeText(ad.optString("title"));
                        if (DebugLog.isDebug) {
                            DebugLog.d("share_ads", "share : " + shareAdEntity.title + "n  src : " + ad.optString("title"));
                        }
                        shareAdEntity.id = ad.optInt("rowid");
                        shareAdEntity.imageUrl = ad.optString("image");
                        shareAdEntity.subtitle = ad.optString("text");
                        // "link" is the ad's target: the web page URL for jump type 1, the album
                        // ID for jump type 2.
                        shareAdEntity.jumpValue = ad.optString("link");
                        if (type == 0) {
                            shareAdEntity.jumpType = ad.optInt("jump_type");
                            shareAdEntity.rankId = ad.optInt("rank_id");
                            shareAdEntity.rankName = ad.optString("rank_name");
                            shareAdEntity.rankType = ad.optInt("rank_type");
                            shareAdEntity.detailImageUrl = ad.optString("rank_image");//排行图标
                            shareAdEntity.rankIntro = ad.optString("rank_intro");
                        }

                        // With type 1, rankId and jumpType stay 0, so only the image test applies.
                        // With type 0, an ad with jump_type 3 and rank_id 0 ends parsing, and no
                        // later ad is added.
                        if (!TextUtils.isEmpty(shareAdEntity.imageUrl) && !(shareAdEntity.rankId == 0 && shareAdEntity.jumpType == 3)) {
                            result.ads.add(shareAdEntity);
                        } else {
                            // 图片为空或 jump_type 为3且排行id为0时，停止解析后续广告
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
