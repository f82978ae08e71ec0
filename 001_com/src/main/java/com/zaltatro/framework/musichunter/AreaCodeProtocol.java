package com.zaltatro.framework.musichunter;

import android.content.Context;

import com.zaltatro.framework.libcommon.RequestManager;
import com.zaltatro.framework.libcommon.ResponseHandler;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the recognition service which area the client is in; the area code goes with the
 * recognition requests (Global.areaCode).
 */
class AreaCodeProtocol extends BaseProtocol {

    private static final String AREA_URL = "https://gateway.example/fingerprint.kuwo/v1/area_code";

    AreaCodeProtocol(Context context) {
        super(context);
    }

    /**
     * Never throws. Error code 0 with the area code on success; -1 when the request failed or the
     * answer could not be read, else the service's error code.
     */
    static QueryResult getAreaInfo(Context context) {
        QueryResult result = new QueryResult();
        result.setErrorCode(-1);
        AreaCodeProtocol protocol = new AreaCodeProtocol(context);
        AreaHandler handler = new AreaHandler();
        try {
            RequestManager.getInstance(context).request(protocol.new AreaRequestPackage(), handler);
            handler.parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static class AreaHandler implements ResponseHandler<QueryResult> {

        private byte[] mData;

        @Override
        public void setResponseData(byte[] data) {
            mData = data;
        }

        /** Reads status, error_code and data.area_code; status 1 counts as error code 0. */
        @Override
        public void parseResponse(QueryResult t) {
            if (t == null || mData == null || mData.length <= 0) {
                return;
            }
            try {
                String content = new String(mData, Charset.forName("UTF-8"));
                t.setMData(content);
                JSONObject json = new JSONObject(content);
                if (json.optInt("status") != 1) {
                    t.setErrorCode(json.optInt("error_code", -1));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.has("area_code")) {
                    t.setAreaCode(data.optString("area_code"));
                    t.setErrorCode(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class AreaRequestPackage extends BaseRequestPackage {

        AreaRequestPackage() {
            super(AREA_URL);
        }

        @Override
        public String getGetRequestParams() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("sdk", 1);
            appendSignature(params, null);
            return MusicHunterUtils.joinParams(params);
        }
    }
}
