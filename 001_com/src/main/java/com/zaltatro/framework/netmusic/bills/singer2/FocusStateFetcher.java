/*
 * Asks the server whether a singer is followed and returns the status, error code and is_follow
 * value in a FocusStateResponse. checkFocusState sends an encrypted {"singerid": id} POST built by
 * FocusStateRequest. FocusStateHandler decrypts the reply in setContent and copies the three
 * fields in getResponseData. Unlike the follow and unfollow calls in this package, it writes
 * nothing to FollowedSingerStore.
 */
package com.zaltatro.framework.netmusic.bills.singer2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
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

/**
 * @Description: 查询歌手关注状态
 */
public class FocusStateFetcher {
    private Context context;

    public FocusStateFetcher(Context context) {
        this.context = context;
    }

    public FocusStateResponse checkFocusState(long singerId) {
        FocusStateRequest cmdBean = new FocusStateRequest(singerId);
        // The handler gets the request's getKey and getIv values, and setContent decrypts the
        // reply with them.
        ResponseCallback callback = new FocusStateHandler(cmdBean.getKey(), cmdBean.getIv());
        FocusStateResponse responseBaseBean = new FocusStateResponse();

        try {
            // The request runs at most twice: a throw here calls onRequestFailed and runs the
            // request again, and a second throw only calls onRequestFailed again.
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
        // This runs whether or not either attempt succeeded. The handler fills the bean only if
        // setContent stored a non-empty decrypted body.
        callback.getResponseData(responseBaseBean);
        return responseBaseBean;
    }

    private class FocusStateRequest extends CloudRequest {
        private long singerId;

        public FocusStateRequest(long singerId) {
            this.singerId = singerId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jbody = new JSONObject();
                // For singer 42 the plain body is {"singerid":42} before encryption.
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
            // This is reached only when building or encrypting the body threw; the stack trace is
            // printed only with debug logging on.
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlCheckfollow);
        }

        @Override
        public String getRequestModuleName() {
            return "CheckFocusState";
        }


        @Override
        public String getMethod() {
            return "POST";
        }

    }

    public class FocusStateHandler extends DecryptingRequest<FocusStateResponse> {
        /**
         * Stays null until setContent decrypts a non-empty payload, so a failed request leaves the
         * bean at its defaults.
         */
        private String responseBody;

        public FocusStateHandler(String key, String iv) {
            super(key, iv);
        }

        /**
         * Headers and raw content are ignored here; only the bytes passed to setContent are used.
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
        public void getResponseData(FocusStateResponse responseBaseBean) {
            if (responseBaseBean == null)
                return;
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jResult = new JSONObject(responseBody);

                    responseBaseBean.setStatus(jResult.getInt("status"));
                    responseBaseBean.setErrorCode(jResult.getInt("error_code"));
                    // is_follow is read whatever the status is, so a reply without it ends in the
                    // catch block, even when status is 1.
                    responseBaseBean.setIsFollow(jResult.getInt("is_follow"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON resets status to 0 and sets a fixed message;
                    // fields already copied keep their values.
                    responseBaseBean.setStatus(0);
                    responseBaseBean.setMessage("未知错误");
                }
            }
        }
    }


}
