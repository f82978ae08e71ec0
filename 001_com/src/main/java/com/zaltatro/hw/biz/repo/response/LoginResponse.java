/*
 * Holds a response body and parses its status and error_code keys from JSON into public fields.
 * body starts as "", so parsing before any bytes arrive throws "Login resp is Empty".
 * getResponseData casts its argument to String, so a non-String argument throws ClassCastException
 * before parsing begins. Every check method accepts its input, so the outcome depends only on the
 * parsed body.
 */
package com.zaltatro.hw.biz.repo.response;

import android.text.TextUtils;

import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginResponse implements BaseRequestClient.ResponseHandler, ResponseCallback{
    public String body = "";
    public int status = 0;
    public int errorCode;

    @Override
    public void setContent(byte[] content) {
        if (content != null && content.length > 0) {
            // Decodes with the platform default charset. The debug log includes the full body
            // text.
            this.body = new String(content);
            DebugLog.debug("dev_debug_http", "instance: " + this.toString() + " | " + this.getClass().getSimpleName() + "respStr : " +this.body);
        }

    }

    @Override
    public void getResponseData(Object o) {
        String content = (String)o;
        this.parseBody(content);
    }

    /**
     * Parses the body already stored by setContent or onResponseBody, not the content argument.
     */
    public void parseBody(String content) {
        if (TextUtils.isEmpty(this.body)) {
            throw new NullPointerException("Login resp is Empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(this.body);
                this.status = jsonObject.getInt("status");
                // The key here is error_code, and any failure reading it or status is rethrown as
                // NullPointerException with the parser's message.
                this.errorCode = jsonObject.getInt("error_code");
                if(status != 0){
                    if(!TextUtils.isEmpty(jsonObject.optString("data"))){
                        jsonObject.optString("data");
                    }
                }
            } catch (Exception ex) {
                throw new NullPointerException("http resp json format Incorrect:" + ex.getMessage());
            }
        }
    }

    @Override
    public boolean checkStatusCode(int status) {
        return true;
    }

    @Override
    public boolean checkResponse(String ip) {
        return true;
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    @Override
    public void onResponseBody(int status, String url, int errorCode, byte[] bodyBytes) {
        // A null or empty array keeps the previous body, and a decoding failure is swallowed.
        if (bodyBytes != null) {
            if (bodyBytes.length > 0) {
                try {
                    this.body = new String(bodyBytes, "UTF-8");
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    @Override
    public void onResponseHeaders(int status, String url, int errorCode, Header[] headers) {

    }

    @Override
    public boolean checkHeaders(Header[] headers) {
        return true;
    }
}
