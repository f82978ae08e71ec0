/*
 * Sends the client's per-tag message sync state to the message center and returns the server's
 * status. checkMessages turns each MsgSyncInfo into its tag, lowest and highest message id and
 * total, and puts them in a JSON list under the user id. It wraps that string in a MsgCheckRequest
 * and signs version and device mid together with the body, app id, app key and a timestamp in
 * seconds. RequestExecutor2 then posts the body with the signed parameters, and
 * MsgCheckResponseParser copies status, errcode and error into a MsgCheckResult.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.msgcenter.entity.MsgSyncInfo;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.android.common.callback.AbsResponseCallback;

public class MsgCheckProtocol {
    
    /**
     * Returns null when userId is 0, when the list is null or empty, and when execute throws.
     * Otherwise it returns a result that still carries status 0 if no reply was parsed.
     */
    public static MsgCheckResult checkMessages(long userId, ArrayList<MsgSyncInfo> msgSyncInfos) {
        if (userId == 0 || msgSyncInfos == null || msgSyncInfos.size() == 0) {
            return null;
        }
        
        String requestBody = null;
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("uid", userId);
            JSONArray buddyJsonArray = new JSONArray();
            int len = msgSyncInfos.size();
            for (int i = 0; i < len; i++) {
                MsgSyncInfo msgSyncInfo = msgSyncInfos.get(i);
                JSONObject msgJsonObject = new JSONObject();
                // A failed put leaves a partly filled object that is still added, so the list
                // keeps one entry per MsgSyncInfo.
                try {
                    msgJsonObject.put("tag", msgSyncInfo.tag);
                    msgJsonObject.put("min", msgSyncInfo.minMsgId);
                    msgJsonObject.put("max", msgSyncInfo.maxMsgId);
                    msgJsonObject.put("total", msgSyncInfo.total);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                buddyJsonArray.put(msgJsonObject);
            }
            
            bodyJson.put("list", buddyJsonArray);
            // Set only once the whole body is built; an exception before this leaves requestBody
            // null.
            requestBody = bodyJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        MsgCheckRequest msgCheckRequest = new MsgCheckRequest(requestBody);
        MsgCheckResponseParser responseParser = new MsgCheckResponseParser();
        
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        
        String str = null;
       
        // getPostRequestEntity builds a fresh entity from requestBody on each call. The copy read
        // here for signing and the one sent later therefore carry the same text.
        if (msgCheckRequest.getPostRequestEntity() != null) {
            try {
                str = EntityUtils.toString(msgCheckRequest.getPostRequestEntity());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        String appid = ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenUsersdkparamAppid);
        String appkey = ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenUsersdkparamAppkey);
        
        String mVer = String.valueOf(com.zaltatro.common.utils.DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String mid = com.zaltatro.common.utils.StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        params.put("ver", mVer);
        // ver and mid are the only plain parameters, and they are signed along with the body
        // string.
        params.put("mid", mid);
        Hashtable<String, Object> mSignedParams = SignUtil.signParams(params, appid, 
                appkey, System.currentTimeMillis() / 1000, str);
        msgCheckRequest.setParams(mSignedParams);
        
        MsgCheckResult result = null;
        try {
            RequestExecutor2.create().execute(msgCheckRequest, (ResponseCallback)responseParser);
            // Created only after execute returns, so a thrown exception yields null rather than an
            // empty result.
            result = new MsgCheckResult();
            responseParser.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        // Logging needs both a result and debug mode; a null result logs nothing.
        if(result!=null && DebugLog.DEBUG)
            DebugLog.log("wuProtocol","MsgCheckProtocol result:" + result.status);
        
        return result;
        
    }
    
    private static class MsgCheckRequest extends ProtocolRequest {
        
        private String requestBody;
        public MsgCheckRequest(String requestBody) {
            this.requestBody = requestBody;
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMcenterUrlCheckMsg;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity se = null;
            try {
                se = new StringEntity(requestBody,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return se;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgCheck";
        }
    }
    
    private static class MsgCheckResponseParser extends AbsResponseCallback<MsgCheckResult> {

		@Override
		public void getResponseData(MsgCheckResult result) {
			if (responseString == null) 
                return;
            
            // Missing keys do not throw here: optInt gives 0 and optString gives "". Only a reply
            // that is not a JSON object ends in the catch.
            try {
                JSONObject json = new JSONObject(this.responseString);
                result.status = json.optInt("status");
                result.errorCode = json.optInt("errcode");
                result.errorMsg = json.optString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}

    }
    
    public static class MsgCheckResult {
        /**
         * 0 both when nothing was parsed and when the reply lacked a status.
         */
        public int status;
        public int errorCode;
        public String errorMsg;
    }
    
}
