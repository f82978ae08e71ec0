package com.zaltatro.common.network.ipcheck;

import android.text.TextUtils;

import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads the IP check's reply into a CheckIpResult: result code 0 for a reply with status 1, else 1
 * (so IpCheckRequest asks once more); the area flag, message and type from its data object. The
 * reply's raw data is kept as the legacy message, which marks a result as read.
 */
public class CheckIpResponseHandler implements ResponseCallback<CheckIpResult> {

    private String body;

    @Override
    public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
    }

    @Override
    public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
    }

    @Override
    public void setContent(byte[] data) {
        if (data != null && data.length > 0) {
            try {
                body = new String(data, "UTF-8");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    @Override
    public void getResponseData(CheckIpResult result) {
        if (result == null) {
            return;
        }
        result.setResultCode(1);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return;
            }
            result.setFlag(data.optString("flag"));
            result.setMessage(data.optString("message"));
            result.setType(data.optInt("type"));
            result.setLegacyMessage(data.toString());
            result.setResultCode(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
