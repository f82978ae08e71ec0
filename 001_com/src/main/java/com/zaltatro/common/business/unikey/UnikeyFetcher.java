/*
 * Fetches a unikey from the server with a signed GET that carries only the common os, ver, chnid
 * and sign parameters, and returns a UnikeyResult. fetchUnikey pairs the request with a new
 * callback, runs it through RequestExecutor2, then has the callback parse the body stored by
 * setContent. Exceptions are caught, so callers get a result back even on failure and must check
 * its success flag.
 */
package com.zaltatro.common.business.unikey;

import android.text.TextUtils;

import com.zaltatro.common.business.unikey.entity.UnikeyResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class UnikeyFetcher {

    public static UnikeyResult fetchUnikey(){
        final UnikeyResult result= new UnikeyResult();

        UnikeyFetchRequest httpCmd=new UnikeyFetchRequest();
        ResponseCallback<UnikeyResult> callback= new UnikeyFetchCallback();
        try {
            RequestExecutor2.createWithFlag(true).execute(httpCmd, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class UnikeyFetchCallback implements ResponseCallback<UnikeyResult>{
        private String body ;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(UnikeyResult result) {
            // With no stored body nothing is set, and the result keeps its initial values.
            if(TextUtils.isEmpty(body))return;
            try {
                final JSONObject oj = new JSONObject(body);
                int status = oj.getInt("status");
                // Status 1 reads info.unikey and then sets success; any other value reads errcode,
                // so {"status":0,"errcode":3} sets errorCode 3 and leaves success as created.
                if (status == 1) {
                    JSONObject info = oj.getJSONObject("info");
                    result.setUnikey(info.getString("unikey"));
                    result.setSuccess(true);
                } else {
                    int errcode = oj.getInt("errcode");
                    result.setErrorCode(errcode);
                }
            } catch (Exception e) {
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
                // body is decoded as UTF-8 only for non-empty content; otherwise it stays null for
                // this fresh callback.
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

    private static class UnikeyFetchRequest extends BaseSignedRequest{
        @Override
        public String getUrl() {
            //get unikey
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleKingGetUnikey);
        }
        @Override
        public String getRequestModuleName() {
            return "kingGetUnikey ";
        }
    }
}
