/*
 * Reports to the message center that a batch of messages arrived, each identified by tag and
 * message id. reportArrival builds a MsgArrivalReportRequest whose body is JSON with the login
 * user id and one entry per message. It reads that body back as a string and signs the common
 * parameters together with it, the app id and key, and a timestamp in seconds. The signed table is
 * set on the request as its parameters and RequestExecutor2 sends it.
 * MsgArrivalReportResponseParser keeps the raw reply and fills a MsgArrivalReportResult with
 * status and error fields.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.msgcenter.util.param.CommonParamsProvider;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgArrivalReportProtocol {
    
    /**
     * An empty list returns an empty result without any network call. An exception from execute
     * returns null instead.
     */
    public MsgArrivalReportResult reportArrival(List<MsgEntity> msgs) {
        if (CollectionUtils.isEmpty((Collection)msgs)) {
            return new MsgArrivalReportResult();
        }
        
        MsgArrivalReportRequest req = new MsgArrivalReportRequest(msgs);
        MsgArrivalReportResponseParser responseParser = new MsgArrivalReportResponseParser();
        
        // The body is turned into a string here because SignUtil.signParams needs it. The entity is
        // rebuilt from the same requestBody string when sent, so the signed body and the sent body
        // match.
        HttpEntity httpEntity = req.getPostRequestEntity();
        String str = null;
        if (httpEntity != null) {
            try {
                // If reading fails, str stays null and is passed to signParams as is.
                str = EntityUtils.toString(httpEntity);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>(); 
        String appid = ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenUsersdkparamAppid);
        String appkey = ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenUsersdkparamAppkey);
        Map<String, Object> paramsMap = CommonParamsProvider.getCommonParams();
        // Copied into a new Hashtable because signParams takes one; the map from getCommonParams
        // itself is not changed here.
        params.putAll(paramsMap);
        Hashtable<String, Object> mSignedParams = SignUtil.signParams(params, appid, 
                appkey, System.currentTimeMillis() / 1000, str);
        // The signed parameters go in via setParams while the body stays in requestBody, so both
        // travel with the same request.
        req.setParams(mSignedParams);
        
        MsgArrivalReportResult result = null;
        try {
            RequestExecutor2.create().execute(req, (ResponseCallback) responseParser);
            // Created only after execute returns, which is why a failure in execute yields null
            // rather than an empty result.
            result = new MsgArrivalReportResult();
            responseParser.getResponseData(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
        
    }
    
    private static class MsgArrivalReportRequest extends ProtocolRequest {
        private String requestBody = null;
        public MsgArrivalReportRequest(List<MsgEntity> msgs) {
            JSONObject bodyJson = new JSONObject();
            try {
                // uid is taken from the current login when the request is built, not from the
                // messages.
                bodyJson.put("uid", UserVipHelper.getLoginUserId());
                JSONArray buddyJsonArray = new JSONArray();
                for(MsgEntity msg:msgs)
                {
                    JSONObject msgJsonObject = new JSONObject();
                    try {
                        msgJsonObject.put("tag", msg.tag);
                        // msgid is sent as a string, for example 1234567890123 becomes
                        // "1234567890123".
                        msgJsonObject.put("msgid", String.valueOf(msg.msgid));
                        buddyJsonArray.put(msgJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                bodyJson.put("list", buddyJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set even if building failed part-way, so the body is always a JSON string, at worst
            // "{}".
            this.requestBody = bodyJson.toString();
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMcenterUrlArrivrep;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Returns null only if UTF-8 is unsupported.
            HttpEntity httpEntity=null;
            try
            {
                 httpEntity=new StringEntity(this.requestBody,"UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            return httpEntity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgArrivrep";
        }

    }
    
    /**
     * Only setResponseData stores anything. The header and content callbacks are ignored. A null
     * or empty body leaves responseBody null, so getResponseData changes nothing.
     */
    private static class MsgArrivalReportResponseParser implements ResponseCallback<MsgArrivalReportResult>{

        private String responseBody;
        @Override
        public void setContent(byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }
            try {
                // The reply bytes are decoded as UTF-8, the same charset the request body uses.
                this.responseBody = new String(data,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResponseHeaders(int code, String msg, int flag, Header[] headers) {
            
        }

        @Override
        public void onResponseBody(int code, String msg, int flag, byte[] content) {
            
        }

        @Override
        public void getResponseData(MsgArrivalReportResult result) {
            if (this.responseBody == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(this.responseBody);
                // getInt and getString throw on a missing key. A reply lacking errcode therefore
                // keeps status but leaves errorCode and errorMsg at their defaults.
                result.status = json.getInt("status");
                result.errorCode = json.getInt("errcode");
                result.errorMsg = json.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }
    
    /**
     * All fields default to 0 or null until getResponseData fills them. status stays 0 when nothing
     * was parsed.
     */
    public static class MsgArrivalReportResult {
        public int status;
        public int errorCode;
        public String errorMsg;
    }

}
