/*
 * Looks up the mobile number for a unikey with one signed GET and returns a MobileQueryResult.
 * queryMobile builds the request and a fresh callback, hands both to RequestExecutor2, then asks
 * the callback to parse the body that setContent stored into the result. Failures from the network
 * call or the parsing are caught, and the result comes back holding only what parsing reached.
 */
package com.zaltatro.common.business.unikey;

import android.text.TextUtils;

import com.zaltatro.common.business.unikey.entity.MobileQueryResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class MobileQuery {

    public static MobileQueryResult queryMobile(String unikey ){
        final MobileQueryResult result= new MobileQueryResult();

        MobileQueryRequest httpCmd=new MobileQueryRequest(unikey);
        ResponseCallback<MobileQueryResult> callback= new MobileQueryCallback();
        try {
            RequestExecutor2.createWithFlag(true).execute(httpCmd, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class MobileQueryCallback implements ResponseCallback<MobileQueryResult>{
        private String body ;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(MobileQueryResult result) {
            // With no stored body, the result is returned untouched, as queryMobile created it.
            if(TextUtils.isEmpty(body))return;
            try {
                JSONObject oj=new JSONObject(body);
                int status = oj.getInt("status");
                // Status 1 sets mobile and then success; any other status reads errcode, so
                // {"status":0,"errcode":5} sets errorCode 5 and leaves success unset.
                if(status ==1){
                    JSONObject info = oj.getJSONObject("info");
                    // mobile is set before success, so a missing mobile key throws here and
                    // success is never set.
                    result.setMobile(info.getString("mobile"));
                    result.setSuccess(true);
                }else{
                    int errcode=oj.getInt("errcode");
                    result.setErrorCode(errcode);
                }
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
            try {
                // Empty or null content keeps body as it was, which for a new callback is null.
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

    private static class MobileQueryRequest extends BaseSignedRequest{
        public MobileQueryRequest(String unikey) {
            super();
            // Hashtable put throws on null, so a null unikey fails here before any request is
            // sent.
            params.put("unikey", unikey);
        }
        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleKingQryMob);
        }
        @Override
        public String getRequestModuleName() {
            return "kingQryMob ";
        }
    }
}
