/*
 * Asks the server for the subscription state of a line, by mobile number or, failing that, by SIM
 * IMSI, and returns a SubscribeQueryResult. querySubscribe runs the signed GET through
 * RequestExecutor2 with a new callback, then has the callback parse the stored body into the
 * result. Unlike the other unikey calls, parsing also marks the result done once the JSON was read
 * without error.
 */
package com.zaltatro.common.business.unikey;

import android.text.TextUtils;

import com.zaltatro.common.business.unikey.entity.SubscribeQueryResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class SubscribeQuery {

    public static SubscribeQueryResult querySubscribe(String mobile,String imsi){
        final SubscribeQueryResult result= new SubscribeQueryResult();

        SubscribeQueryRequest httpCmd=new SubscribeQueryRequest(mobile,imsi);
        ResponseCallback<SubscribeQueryResult> callback= new SubscribeQueryCallback();
        try {
            RequestExecutor2.createWithFlag(true).execute(httpCmd, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class SubscribeQueryCallback implements ResponseCallback<SubscribeQueryResult>{
        private String body ;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(SubscribeQueryResult result) {
            if(TextUtils.isEmpty(body))return;
            try {
                JSONObject oj=new JSONObject(body);
                int status = oj.getInt("status");
                if(status ==1){
                    // optJSONObject returns null instead of throwing, so status 1 without info
                    // leaves success unset but still reaches setDone.
                    JSONObject info = oj.optJSONObject("info");
                    if(info!=null){
                        // All three fields must be present; a missing statetag throws after
                        // product and statetime were set, so success and done stay unset.
                        result.setProduct(info.getString("product"));
                        result.setStateTime(info.getString("statetime"));
                        result.setStateTag(info.getString("statetag"));
                        result.setSuccess(true);
                    }
                }else{
                    int errcode=oj.getInt("errcode");
                    result.setErrorCode(errcode);
                }
                // done means a status was read and handled, not that the query succeeded; a parse
                // exception skips it.
                result.setDone(true);
            } catch(Exception e) {
                if (DebugLog.isEnabled()) e.printStackTrace();
            }
        }

        @Override
        public void onResponseBody(int what, String msg, int statusCode, byte[] errBodyResult) {
        }

        @Override
        public void onResponseHeaders(int what, String errorStr, int statusCode, Header[] headers) {
        }

        @Override
        public void setContent(byte[] body) {
            // Null or empty content leaves body null for a fresh callback, and getResponseData
            // then returns early.
            try {
                if(body!=null&&body.length>0){
                    this.body = new String(body, "UTF-8");
                }
            } catch (Exception e) {
            }
            if(DebugLog.enabled){
                DebugLog.log("UniKey result",this.body);
            }
        }
    }

    private static class SubscribeQueryRequest extends BaseSignedRequest{
        public SubscribeQueryRequest(String mobile, String imsi) {
            super();
            // TextUtils.isEmpty treats null and "" alike, so a mobile of "" sends simno instead;
            // only one of the two keys is sent, and a null imsi in that branch makes the Hashtable
            // put throw.
            if(!TextUtils.isEmpty(mobile)){
                params.put("mobile", mobile);
            }else{
                params.put("simno", imsi);
            }
        }
        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleKingQrySub);
        }
        @Override
        public String getRequestModuleName() {
            return "kingQrySub ";
        }
    }
}
