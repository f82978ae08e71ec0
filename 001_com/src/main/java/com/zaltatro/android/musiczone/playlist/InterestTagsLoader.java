/*
 * Fetches a list of interest tag strings. fetchInterestTags runs an InterestTagsRequest, a signed
 * GET, through the executor with an InterestTagsResponseHandler, which keeps the raw reply as
 * UTF-8 text. After execution returns, the handler parses that text into a fresh list. A failed
 * execution yields null, while an empty, missing or unparsable reply yields an empty list.
 */
package com.zaltatro.android.musiczone.playlist;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.util.SignUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class InterestTagsLoader {
    private final String protocolName = "GetRInterestTagsProtocol";

    public static class InterestTagsRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey(){
             return AppConfigKeys.ktvInitUrlInterestinfo;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        /**
         * The signature covers platform=1&version=<versionCode> in that order, while the query
         * puts version first. For example, version code 120 gives the signed text
         * platform=1&version=120 and the query ?version=120&platform=1&sign=<signature>.
         */
        @Override
        public String getGetRequestParams() {
            final Context context = KGApplication.getContext();
            String version = String.valueOf(DisplayUtils.getVersionCode(context));
            String platform = "1";

            String sign = SignUtil.signString("platform="+platform+"&version="+String.valueOf(DisplayUtils.getVersionCode(context)));

            String param = "?version="+version+"&platform="+platform+"&sign="+sign;
            return param;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    public static class InterestTagsResponseHandler implements ResponseCallback<ArrayList<String>> {

        private String responseText;

        @Override
        public void setContent(byte[] data) {
            // A null or empty body leaves responseText null, and a decoding failure is ignored, so
            // getResponseData then adds nothing.
            if (data != null && data.length > 0) {
                try {
                    responseText = new String(data, "UTF-8");
                } catch (Exception e) {
                }
            }

            return;
        }

        @Override
        public void onResponseHeaders(int code, String errmsg, int responseCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int code, String errmsg, int responseCode, byte[] data) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(ArrayList<String> result) {

            if (responseText != null) {
                if (TextUtils.isEmpty(responseText)) {

                } else {
                    try {
                        JSONObject jn = new JSONObject(responseText);
                        // Expects {"data":{"interest":[{"interest":"..."}]}} and appends each
                        // entry's interest string in array order. A malformed entry throws and
                        // stops the loop, but tags already added are kept.
                        JSONArray jaArr = jn.getJSONObject("data").getJSONArray("interest");
                        for(int i= 0;i < jaArr.length();i++){
                            String interest = jaArr.getJSONObject(i).getString("interest");
                            result.add(interest);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    public ArrayList<String> fetchInterestTags() {
        InterestTagsRequest request = new InterestTagsRequest();
        InterestTagsResponseHandler handler = new InterestTagsResponseHandler();
        ArrayList<String> interests = new ArrayList<String>();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, handler);
        } catch (Exception e) {
            return null;
        }
        // Parsing happens here, after execute has returned, using the text that setContent stored.
        handler.getResponseData(interests);
        return interests;
    }

}
