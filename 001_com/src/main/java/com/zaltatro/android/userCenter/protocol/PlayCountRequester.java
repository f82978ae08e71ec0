/*
 * Fetches a play counter stored under a key built from a user id plus either a numeric type or a
 * cover hash, blocking until the server answers. Each public method builds a PlayCountRequest and
 * runs it through RequestExecutor2 as a POST whose body is a signed JSON object. It then lets
 * PlayCountResponseHandler fill a PlayCountResult from the reply text, even when the request
 * threw. The two methods differ only in the key suffix and in how a thrown request is logged.
 */
package com.zaltatro.android.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.CoverUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayCountRequester {
    
    public PlayCountResult requestPlayCount(long user_id, int type) {
        PlayCountResult result = new PlayCountResult();
        PlayCountRequest request = new PlayCountRequest(user_id, type);
        
        PlayCountResponseHandler responseHandler = new PlayCountResponseHandler();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Parsing runs whatever the outcome of the request; when there is no reply text the
        // handler sets status 0.
        responseHandler.getResponseData(result);
        return result;
    }
    
    public PlayCountResult requestPlayCountByKey(long user_id, String key) {
        PlayCountResult result = new PlayCountResult();
        PlayCountRequest request = new PlayCountRequest(user_id, key);
        PlayCountResponseHandler responseHandler = new PlayCountResponseHandler();
        
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responseHandler);
        } catch (Exception e) {
            // This method logs through DebugLog, whereas requestPlayCount prints the stack trace.
            DebugLog.printException(e);
        }
        responseHandler.getResponseData(result);
        return result;
    }
    
    private class PlayCountRequest extends ProtocolRequest {
        
        private long id;
        private int type;
        private String hash;
        
        /**
         * type serves as the key suffix only while hash stays null.
         */
        public PlayCountRequest(long id, int type) {
            this.id = id;
            this.type = type;
        }
        
        /**
         * The cover's suffix is rewritten by CoverUtils.replaceSuffixWithZero before use. An empty
         * or null cover leaves hash null, so the key falls back to type, which this constructor
         * leaves at 0; id 42 then gets the key "42-0".
         */
        public PlayCountRequest(long id, String cover) {
            this.id = id;
            if (!TextUtils.isEmpty(cover)) {
                this.hash = CoverUtils.replaceSuffixWithZero(cover);
            }
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SPECIALMODULE_URL_GET_PLAY_COUNT;
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            // An exception while filling reqBody is only printed, and whatever fields were already
            // put are still serialized into the body.
            JSONObject reqBody = new JSONObject();
            try {
                long clienttime = System.currentTimeMillis();
                String np = ConfigManager2.getInstance().getString(AppConfigKeys.PLAY_COUNT_SIGN_KEY);
                String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
                int clientver = CodeUtils.getVersionCode(KGApplication.getContext());
                // signature source: appid + sign key + client version + client time
                String strTemp = appid + np + String.valueOf(clientver) + String.valueOf(clienttime);
                
                reqBody.put("appid", appid);
                reqBody.put("clientver", clientver);
                reqBody.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
                reqBody.put("clienttime", clienttime);
                reqBody.put("namespace", "sl");
                reqBody.put("bucket", "c");
                // k joins the id and the suffix with a hyphen: id 42 with type 3 gives "42-3", and
                // id 42 with hash "abc" gives "42-abc".
                if (TextUtils.isEmpty(hash)) {
                    reqBody.put("k", id + "-" + type);
                } else {
                    reqBody.put("k", id + "-" + hash);
                }
                
                Md5Helper md = new Md5Helper();
                // key is the MD5 of strTemp, which uses the same appid, version and clienttime
                // written into the body. clienttime is read once so that both uses match.
                reqBody.put("key", md.getMd5(strTemp));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            HttpEntity e = null;
            try {
                e = new StringEntity(reqBody.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            return e;
        }
        
        @Override
        public String getRequestType() {
            return "POST";
        }
        
        @Override
        public String getRequestModuleName() {
            return "GetPlayCountProtocol";
        }
    }
    
    private class PlayCountResponseHandler extends AbsResponseCallback<PlayCountResult> {
        
        @Override
        public void getResponseData(PlayCountResult result) {
            
            // Missing reply text is reported as status 0 without touching errorCode, key or times.
            if (TextUtils.isEmpty(responseString)) {
                result.status = 0;
                return;
            }
            
            try {
                JSONObject responseObj = new JSONObject(responseString);
                result.status  = responseObj.optInt("status");
                result.errorCode = responseObj.optInt("error_code");
                JSONObject response_data = responseObj.optJSONObject("data");
                if (response_data != null) {
                    result.key = response_data.optString("key");
                    result.times = response_data.optLong("times");
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON fails before status is read, so a fresh result
                // keeps status 0 and its other defaults.
                e.printStackTrace();
            }
        }
    }
    
    public class PlayCountResult {
        public int status;
        public int errorCode;
        public String key;
        public long times;
    }
}
