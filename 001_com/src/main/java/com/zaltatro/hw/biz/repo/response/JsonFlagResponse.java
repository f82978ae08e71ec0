/*
 * Keeps the body bytes given to setContent or onResponseBody and turns them into status, errcode
 * and data through getResponseData. A body must be stored first, or getResponseData throws. After
 * parsing, status is reduced to 0 or 1. Every check method accepts its input.
 */
package com.zaltatro.hw.biz.repo.response;

import android.text.TextUtils;

import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;
import org.json.JSONObject;

public class JsonFlagResponse implements BaseRequestClient.ResponseHandler, ResponseCallback<Object> {
    public int status = 0;
    public int errcode = 0;
    public String data = null;
    private String body;

    @Override
    public void setContent(byte[] b) {
        // Null or empty input keeps the earlier body. Decoding uses the platform default charset.
        if (b != null && b.length > 0) {
            this.body = new String(b);
        }
    }

    @Override
    public void getResponseData(Object obj) {
        if (!TextUtils.isEmpty(this.body)) {
            try {
                JSONObject json = new JSONObject(this.body);
                this.status = json.getInt("status");
                this.errcode = json.getInt("errcode");
                if (this.status == 0) {
                    this.data = null;
                } else {
                    // optString returns "" for a missing key, and data then keeps its previous
                    // value.
                    String dataStr = json.optString("data");
                    if (!TextUtils.isEmpty(dataStr)) {
                        this.data = dataStr;
                    }
                }
            } catch (Exception e) {
                // Parse failures, including a missing status or errcode, come out as
                // NullPointerException, so callers catch that type.
                throw new NullPointerException("http resp json format Incorrect:" + e.getMessage());
            }
        } else {
            this.data = null;
            throw new NullPointerException("Login resp is Empty");
        }
        // This runs only after a successful parse. Example: status 7 becomes 1, and status 0 stays
        // 0.
        if (this.status != 0) {
            this.status = 1;
        }
    }

    @Override
    public boolean checkStatusCode(int i) {
        return true;
    }

    @Override
    public boolean checkResponse(String str) {
        return true;
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    @Override
    public void onResponseBody(int i, String str, int errcode, byte[] b) {
        if (b != null && b.length > 0) {
            try {
                // If decoding fails, the earlier body remains.
                this.body = new String(b, "UTF-8");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onResponseHeaders(int i, String s, int i1, Header[] headers) {
    }

    @Override
    public boolean checkHeaders(Header[] headers) {
        return true;
    }
}
