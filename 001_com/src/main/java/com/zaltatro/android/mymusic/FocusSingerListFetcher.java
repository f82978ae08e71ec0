/*
 * Fetches the user's followed-singer list from a cloud endpoint and turns the reply into a
 * FocusSingerResult. fetchFocusSingers builds an encrypted POST carrying the caller's version
 * number. It passes the request's encryption key and iv into the response object's constructor,
 * runs the exchange through RequestExecutor2 (at most two attempts), and then parses whatever
 * decrypted text the response holds. When the server reports an update, the parsed list is written
 * to FollowedSingerStore and the new version is cached in CommonSettingPrefs as a side effect of
 * parsing.
 */
package com.zaltatro.android.mymusic;

import android.text.TextUtils;

import com.zaltatro.android.userCenter.FocusSingerResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.FollowedSingerStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class FocusSingerListFetcher {




    /**
     * Posts {"version": n} encrypted with the inherited key and iv.
     */
    private class FocusSingerListRequest extends CloudRequest {
        /**
         * Sent as the only field of the request body; the server's need_update flag in the reply
         * says whether this version is stale.
         */
        private int version;

        public FocusSingerListRequest(int version) {
            this.version = version;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Any failure while building the JSON or encrypting it is caught, so the method
            // returns null instead of a body.
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("version", version);

                byte[] content = RequestEncryptor.encrypt(requestJson.toString(),
                        "UTF-8", getEncryptKey(), getEncryptIv());
                // The buffer's initial capacity of 16 only sizes the first allocation; append
                // grows it to hold the whole encrypted payload.
                ByteArrayBuffer bab = new ByteArrayBuffer(16);
                bab.append(content, 0, content.length);
                return new ByteArrayEntity(bab.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isDebug())
                    e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            // Read from config on every call, so a changed config value takes effect on the next
            // request.
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlGetSingerlist);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MyFocusSingerListRequestor";
        }

    }

    /**
     * Collects the decrypted body in setContent and parses it only when getResponseData is called;
     * the header and body callbacks below do nothing.
     */
    public class FocusSingerListResponse extends DecryptingRequest<FocusSingerResult> {
        private String respStr;

        public FocusSingerListResponse(String path, String url)
        {
            super(path, url);
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusInfo, int contentLen, Header[] headers) {

        }

        @Override
        public void setContent(byte[] content) {
            // With null or empty content, or when decryption throws, respStr stays null, and
            // getResponseData later leaves the result untouched.
            if (content != null && content.length > 0) {
                try {
                    respStr = RequestEncryptor.decrypt(content, "utf-8", key, iv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void onResponseBody(int statusCode, String statusInfo, int contentLen, byte[] byteArray) {

        }

        /**
         * Fills the passed-in result rather than returning one; it does nothing when no decrypted
         * text was stored.
         */
        @Override
        public void getResponseData(FocusSingerResult result) {
            if (!TextUtils.isEmpty(respStr)) {
                if (DebugLog.DEBUG) {
                    DebugLog.error("MyFocusSingerListRequestor", "respStr: "
                            + respStr);
                }
                try {
                    JSONObject jResult = new JSONObject(respStr);
                    // Any status other than 1 (including a missing field, which optInt reads as 0)
                    // marks failure and copies error_code.
                    if (jResult.optInt("status") == 1) {
                        result.setStatus(1);
                        // Only need_update 1 reads a list; any other value sets needUpdate 0 and
                        // leaves the stored list and cached version as they were.
                        int needUpdate = jResult.optInt("need_update");
                        if (needUpdate == 1) { //需要更新
                            result.setVersion(jResult.optInt("version"));
                            result.setNeedUpdate(1);

                            JSONObject jData = jResult.optJSONObject("data");
                            // Without a data object, the result gets the new version and
                            // needUpdate 1, but nothing is saved and the version is not cached.
                            if (jData != null) {
                                JSONArray singerListArray = jData.optJSONArray("singerlist");
                                ArrayList<FollowedSingerInfo> lst = new ArrayList<FollowedSingerInfo>();

                                // When singerlist is missing or empty, the result's list is not
                                // set, yet the empty lst still goes to FollowedSingerStore.save
                                // and the version is still cached.
                                if (singerListArray != null
                                        && singerListArray.length() > 0) {
                                    JSONObject object = null;
                                    FollowedSingerInfo info = null;
                                    for (int i = 0; i < singerListArray.length(); i++) {
                                        object = singerListArray
                                                .optJSONObject(i);
                                        if (object != null) {
                                            info = new FollowedSingerInfo();
                                            info.setSingerId(object.optInt("id"));
                                            info.setSingerName(object
                                                    .optString("name"));
                                            info.setFollowCount(object.optInt("fansnum"));
                                            info.setAvatarUrl(object.optString("img"));

                                            // Reads elements 0 and 1 of the split name as the full
                                            // spelling and the initials.
                                            String[] temp = TextConvertUtils
                                                    .splitPinyin(object.optString("name"));
                                            info.setNameSpell(temp[0]);
                                            info.setNameInitials(temp[1]);
                                            long latestFocusTime = object.optLong("followtime");
                                            info.setFollowTime(latestFocusTime);

                                            long userId = object.optLong("userId");
                                            info.setUserId(userId);
                                            lst.add(info);
                                            info = null;
                                            object = null;
                                        }
                                    }
                                    result.setSingerList(lst);
                                }

                                // 保存关注歌手列表
                                FollowedSingerStore.save(lst, UserVipHelper.getLoginUserId());

                                //缓存版本号
                                CommonSettingPrefs.getInstance().setFocusSingerListVer(jResult.optInt("version"));
                                lst = null;
                            }
                        } else {
                            result.setNeedUpdate(0);

                        }
                    } else {
                        result.setStatus(0);
                        result.setErrorCode(jResult.optInt("error_code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Tries the request once; on an exception it calls onRetry and tries once more, and a second
     * exception only triggers another onRetry with no third attempt.
     */
    public FocusSingerResult fetchFocusSingers(int version) {
        FocusSingerListRequest lttCloudRequest = new FocusSingerListRequest(version);
        FocusSingerListResponse lttCloudResponse = new FocusSingerListResponse(lttCloudRequest.getEncryptKey(), lttCloudRequest.getEncryptIv());
        FocusSingerResult result = new FocusSingerResult();
        try {

            RequestExecutor2.create().execute(lttCloudRequest, lttCloudResponse);

        } catch (Exception e) {
            e.printStackTrace();

            lttCloudRequest.onRetry();
            try {

                RequestExecutor2.create().execute(lttCloudRequest, lttCloudResponse);

            } catch (Exception ex) {
                ex.printStackTrace();
                lttCloudRequest.onRetry();
            }

        }

        // Runs whether or not either attempt succeeded; if both failed before any content arrived,
        // the caller gets a fresh FocusSingerResult with its default fields.
        lttCloudResponse.getResponseData(result);
        return result;

    }

}
