/*
 * Fetches a singer's fan count with one encrypted POST call and returns the parsed result as a
 * FansNumResponse. fetchFansNum pairs a FansNumRequest, which builds the encrypted JSON body and
 * names the configured URL, with a FansNumHandler, which decrypts the reply in setContent and
 * parses it later in getResponseData. The handler keeps the decrypted text in a field between
 * those two calls, so setContent must run before getResponseData for any data to come through. If
 * no reply was stored, the returned bean keeps the defaults: status 0, error code 0 and no fan
 * entries.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class FansNumFetcher {
    private Context context;

    public FansNumFetcher(Context context) {
        this.context = context;
    }

    public FansNumResponse fetchFansNum(long singerId) {
        FansNumRequest cmdBean = new FansNumRequest(singerId);
        // The handler gets the request's getKey and getIv values, and setContent decrypts the
        // reply with them.
        ResponseCallback callback = new FansNumHandler(cmdBean.getKey(), cmdBean.getIv());
        FansNumResponse responseBaseBean = new FansNumResponse();
        try {
            // The request runs at most twice: if this attempt throws, onRequestFailed is called
            // and the request runs once more, and a second throw only leads to another
            // onRequestFailed call.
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
        // This runs after any outcome, including two failed attempts; parsing happens only if a
        // non-empty decrypted body has been stored by now.
        callback.getResponseData(responseBaseBean);
        return responseBaseBean;
    }

    private class FansNumRequest extends CloudRequest {
        private long singerId;

        public FansNumRequest(long singerId) {
            this.singerId = singerId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // The id goes into an array, so for singer 42 the plain body is
                // {"singerids":[42]}.
                JSONArray singerIds = new JSONArray();
                singerIds.put(singerId);
                JSONObject jbody = new JSONObject();
                jbody.put("singerids", singerIds);
                // The JSON text is encrypted as UTF-8 with the key and iv fields, the same values
                // the handler receives through getKey and getIv.
                byte[] bodys = RequestEncryptor.encrypt(jbody.toString(), HTTP.UTF_8, key, iv);
                // The buffer grows past its starting capacity of 16, and toByteArray copies out
                // only the filled bytes.
                ByteArrayBuffer byteBuf = new ByteArrayBuffer(16);
                byteBuf.append(bodys, 0, bodys.length);
                ByteArrayEntity reqEntity = new ByteArrayEntity(byteBuf.toByteArray());
                return reqEntity;
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled())
                    e.printStackTrace();
            }
            // This is reached only when building or encrypting the body threw; the stack trace is
            // printed only when debug logging is on.
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlGetfansnum);
        }

        @Override
        public String getRequestModuleName() {
            return "GetSingerFansNum";
        }


        @Override
        public String getMethod() {
            return "POST";
        }

    }

    public class FansNumHandler extends DecryptingRequest<FansNumResponse> {
        /**
         * Stays null until setContent decrypts a non-empty payload.
         */
        private String responseBody;

        public FansNumHandler(String key, String iv) {
            super(key, iv);
        }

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
        public void getResponseData(FansNumResponse responseBaseBean) {
            if (responseBaseBean == null)
                return;
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jResult = new JSONObject(responseBody);

                    responseBaseBean.setStatus(jResult.getInt("status"));
                    responseBaseBean.setErrorCode(jResult.getInt("error_code"));

                    // Only status 1 reads the data object; any other status leaves the fan list
                    // empty.
                    if( responseBaseBean.getStatus() == 1){
                        JSONObject data = jResult.getJSONObject("data");

                        if( !data.isNull("fansnums")){
                            JSONArray fansNums = data.getJSONArray("fansnums");
                            if( fansNums != null && fansNums.length() > 0){
                                for( int i = 0; i < fansNums.length(); i++){
                                    // Each element's num and id are passed to addFansNum in that
                                    // order. For example, {"fansnums":[{"id":7,"num":120}]} adds
                                    // one entry with id 7 and num 120.
                                    responseBaseBean.addFansNum(fansNums.getJSONObject(i).getInt("num"),
                                            fansNums.getJSONObject(i).getInt("id"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON ends here with status 0 and a fixed message;
                    // an error code already read and entries already added stay in the bean.
                    responseBaseBean.setStatus(0);
                    responseBaseBean.setMessage("未知错误");
                }

            }
        }
    }


}
