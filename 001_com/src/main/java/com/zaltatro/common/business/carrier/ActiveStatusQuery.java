/*
 * Sends a GET to "/User/active" and fills a ProductInfo from the JSON reply. queryActive builds an
 * ActiveStatusRequest, runs it synchronously through RequestExecutor2, and then has
 * ActiveStatusHandler copy the reply into a fresh ProductInfo. The handler is called only after
 * execute, because it reads the responseString left on it by that call. Product details are parsed
 * by the shared SubscribeResponseHandler.parseProduct.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.data.DetailInfo;
import com.zaltatro.common.business.data.ExpiringToken;
import com.zaltatro.common.business.data.ProductInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class ActiveStatusQuery {
    public ProductInfo queryActive(Context context, String accessToken, String simNo, String code) {
        // The object is returned even when the request or parsing fails, so callers get an empty
        // or partly filled object rather than null.
        ProductInfo reponseData = new ProductInfo();
        // The request is built outside the try and params is a Hashtable, so a null accessToken or
        // simNo throws NullPointerException to the caller.
        ActiveStatusRequest req = new ActiveStatusRequest(accessToken, simNo, code);
        ResponseCallback respHandler = new ActiveStatusHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reponseData;
    }

    class ActiveStatusRequest extends CarrierRequest {
        ActiveStatusRequest(String accessToken, String simNo, String code) {
            super();
            params.put("access_token", accessToken);
            params.put("simno", simNo);
            if (!TextUtils.isEmpty(code)) {
                params.put("vcode", code);
            }
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/User/active";
        }
    }

    class ActiveStatusHandler extends AbsResponseCallback<ProductInfo> {
        @Override
        public void getResponseData(ProductInfo result) {
            try {
                // A null or empty reply makes this constructor throw; the exception is caught
                // below and result is left untouched.
                JSONObject json = new JSONObject(responseString);
                String code = json.getString("returnCode");
                if (DebugLog.isDebug)
                    DebugLog.d(code);
                // returnCode goes to name, description to url, callNumber to summary (only when
                // non-empty) and simno to icon. A missing required key stops parsing, but the
                // fields set before it stay set.
                result.setName(code);
                result.setUrl(json.getString("description"));
                if (!TextUtils.isEmpty(json.optString("callNumber"))) {
                    result.setSummary(json.getString("callNumber"));
                }
                result.setIcon(json.getString("simno"));
                String products = json.getString("subedProducts");
                DetailInfo detailInfo = SubscribeResponseHandler.parseProduct(products);
                result.setDetail(detailInfo);
                // has() is true for any "server" key. Its value, a nested object or JSON text, is
                // parsed again, and its time and sid become the ExpiringToken stored as extra.
                if (json.has("server")) {
                    ExpiringToken token = new ExpiringToken();
                    String jsonStr = json.getString("server");
                    JSONObject server = new JSONObject(jsonStr);
                    token.setTimestamp(server.getLong("time"));
                    token.setToken(server.getString("sid"));
                    result.setExtra(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
