/*
 * Asks the server to unfollow a singer and, on success, clears the follow for the logged-in user
 * in FollowedSingerStore. unfocusSinger sends an encrypted {"singerid": id} POST built by
 * UnfocusSingerRequest. UnfocusSingerHandler decrypts the reply in setContent and then fills the
 * status and error code in getResponseData. The local follow state changes only when
 * ResponseBean.isSuccess holds, so a failed or unparsed reply leaves it as it was.
 */
package com.zaltatro.framework.netmusic.bills.singer2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.FollowedSingerStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class UnfocusSingerFetcher {
    private Context context;

    public UnfocusSingerFetcher(Context context) {
        this.context = context;
    }

    public ResponseBean unfocusSinger(long singerId) {
        // 获取当前用户ID
        long owner = UserVipHelper.getLoginUserId();
        // The user id was read before the request, so the cache entry is cleared for the user who
        // was logged in when the call started.
        UnfocusSingerRequest cmdBean = new UnfocusSingerRequest(singerId);
        // The handler gets the request's getKey and getIv values to decrypt the reply.
        ResponseCallback callback = new UnfocusSingerHandler(cmdBean.getKey(), cmdBean.getIv());
        ResponseBean responseBaseBean = new ResponseBean();
        try {
            // The request runs at most twice: a throw here calls onRequestFailed and runs the
            // request once more, and a second throw only calls onRequestFailed again.
            RequestExecutor2.create().execute(cmdBean, callback);
        } catch (Exception e) {
            e.printStackTrace();
            cmdBean.onRequestFailed();
            try {
                RequestExecutor2.create().execute(cmdBean, callback);
            } catch (Exception e1) {
                e1.printStackTrace();
                cmdBean.onRequestFailed();
            }
        }
        // This runs after any outcome; if no reply was stored, the bean keeps status 0, and the
        // cache is not touched.
        callback.getResponseData(responseBaseBean);
        // Both status 1 and error code 0 are required before the follow flag is set to false.
        if(ResponseBean.isSuccess(responseBaseBean)){
            // 写入关注列表的缓存
            FollowedSingerStore.setFollowState(owner,singerId,false);
        }
        return responseBaseBean;
    }

    private class UnfocusSingerRequest extends CloudRequest {
        private long singerId;

        public UnfocusSingerRequest(long singerId) {
            this.singerId = singerId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jbody = new JSONObject();
                // For singer 42 the plain body is {"singerid":42}, which is encrypted as UTF-8
                // with the key and iv fields.
                jbody.put("singerid", singerId);
                byte[] bodys = RequestEncryptor.encrypt(jbody.toString(), HTTP.UTF_8, key, iv);
                // The buffer grows past its starting capacity of 16, and toByteArray copies only
                // the filled bytes.
                ByteArrayBuffer byteBuf = new ByteArrayBuffer(16);
                byteBuf.append(bodys, 0, bodys.length);
                ByteArrayEntity reqEntity = new ByteArrayEntity(byteBuf.toByteArray());
                return reqEntity;
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled())
                    e.printStackTrace();
            }
            // This is reached only when building or encrypting the body threw.
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlUnfollowSinger);
        }

        @Override
        public String getRequestModuleName() {
            return "UnFocusSinger";
        }


        @Override
        public String getMethod() {
            return "POST";
        }
    }

    public class UnfocusSingerHandler extends DecryptingRequest<ResponseBean> {
        /**
         * Stays null until setContent decrypts a non-empty payload.
         */
        private String responseBody;

        public UnfocusSingerHandler(String key, String iv) {
            super(key, iv);
        }

        /**
         * Headers and raw content are not used; the reply is taken only from setContent.
         */
        @Override
        public void onResponseHeaders(int statusCode, String responseMessage, int code, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String responseMessage, int code, byte[] data) {

        }

        @Override
        public void setContent(byte[] data) {
            // Null or empty data, or a failed decrypt, leaves responseBody unchanged.
            if (data != null && data.length > 0) {
                try {
                    responseBody = RequestEncryptor.decrypt(data, "utf-8", key, iv);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(ResponseBean responseBaseBean) {
            if (responseBaseBean == null)
                return;
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jResult = new JSONObject(responseBody);

                    // Only status and error_code are read, and a missing key jumps to the catch
                    // block.
                    responseBaseBean.setStatus(jResult.getInt("status"));
                    responseBaseBean.setErrorCode(jResult.getInt("error_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Status 0 makes isSuccess false, so unfocusSinger keeps the cached follow
                    // state even if an error code was already stored.
                    responseBaseBean.setStatus(0);
                    responseBaseBean.setMessage("未知错误");
                }

            }
        }
    }


}
