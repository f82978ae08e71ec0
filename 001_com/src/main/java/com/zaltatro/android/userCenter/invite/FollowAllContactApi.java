/*
 * Sends a one-tap request to follow a set of users and reports how many follows succeeded or
 * failed. followAll runs synchronously: the request encrypts a JSON body holding the target ids
 * with its own key and iv, the response handler built from that same key and iv decrypts the
 * reply, and getResponseData copies the counts into a FollowAllResult. Any exception makes
 * followAll return null instead of a result.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowAllContactApi {

    /**
     * 一键关注
     */
    public FollowAllResult followAll(String targetUserIds) {
        // Blocking network call, so callers must not run it on the main thread.
        try {
            FollowAllRequest request = new FollowAllRequest(targetUserIds);
            // The handler uses the request's own key and iv so that decryption matches
            // the request's keys.
            ResponseCallback responseHandler = new FollowAllResponseHandler(request.getEncryptKey(),
                request.getEncryptIv());
            // Fields stay at 0 or null when the response is empty or cannot be parsed.
            FollowAllResult result = new FollowAllResult();
            RequestExecutor2.create().execute(request, responseHandler);
            responseHandler.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carries the target ids as one string and sends them in the encrypted body.
     */
    private class FollowAllRequest extends CloudRequest {

        //被标记方用户ID
        private String userIds;

        public FollowAllRequest(String targetUserIds) {
            this.userIds = targetUserIds;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("t_userids", userIds);
                // The JSON body is encrypted as UTF-8 with this request's key and iv, the same
                // pair handed to the response handler.
                byte[] data = RequestEncryptor.encrypt(jsonObj.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                ByteArrayBuffer resultData = new ByteArrayBuffer(16); // 客户端自定义参数加入请求Entity中
                // The buffer grows as needed, so its starting size does not limit the payload.
                resultData.append(data, 0, data.length);
                return new ByteArrayEntity(resultData.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when building or encrypting the body fails; the request then has no body.
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UTILMODULE_ADDR_FOLLOW_ALL);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "FollowAllContact";
        }
    }

    /**
     * Same decrypt-on-arrival pattern as the register handler; a failed decryption leaves
     * responseBody null and the result unchanged.
     */
    private class FollowAllResponseHandler extends DecryptingRequest<FollowAllResult> {
        private String responseBody;

        public FollowAllResponseHandler(String publicKey,
                                        String publicKeyVer) {
            super(publicKey, publicKeyVer);
        }

        @Override
        public void setContent(byte[] content) {
            super.setContent(content);
            try {
                responseBody = decrypt(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(FollowAllResult result) {
            // Unlike the register handler, fields are copied whatever the status, so the counts
            // are filled even when status is not 1.
            if (!StringUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    result.status = jsonObj.optInt("status");
                    result.errorCode = jsonObj.optInt("error_code");
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        result.successCount = data.optInt("sucess_count");
                        result.failedCount = data.optInt("failed_count");
                        result.failedUserIds = data.optString("failed_userid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * isSuccess means status 1; failedUserIds holds the failed ids exactly as the server sends
     * them.
     */
    public class FollowAllResult {
        public int status;
        public int errorCode;
        public int successCount;
        public int failedCount;
        public String failedUserIds;

        public boolean isSuccess() {
            return status == 1;
        }
    }
}
