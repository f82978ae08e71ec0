/*
 * Reads only the server's current list version with a GET that sends no body. fetchListVersion
 * builds the request and passes its key and iv to the handler so the reply can be decrypted. It
 * runs the request through RequestExecutor2 and then parses list_ver into a ListVersionResult.
 * Unlike the other cloud calls shown, it posts no CloudChangedEvent.
 */
package com.zaltatro.android.musiccloud.procotol;

import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVersionProtocol {
    public static class ListVersionResult {
        /**
         * Stays 0 unless the reply has status 1 and a data object.
         */
        public int listVersion;
        public int status;
        public int errorCode;
    }

    public ListVersionResult fetchListVersion() {
        ListVersionResult result = new ListVersionResult();
        ListVersionRequest request = new ListVersionRequest();
        ListVersionResponseHandler handler = new ListVersionResponseHandler(request.getEncryptKey(), request.getEncryptIv());
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) handler);
            // Skipped when execute throws, leaving status 0.
            handler.getResponseData(result);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    private class ListVersionRequest extends ProtocolRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            // GET requests send no body, so no entity is built.
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MusicCloud";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenCloudlistmoduleMusicGetVersionLight;
        }

    }

    private class ListVersionResponseHandler extends ProtocolResponseHandler<ListVersionResult> {
        private String responseText;

        public ListVersionResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void onResponseBody(int sendTimes, String resHeader, int resBodySize, byte[] resBody) {
        }

        @Override
        public void onResponseHeaders(int sendTimes, String resHeader, int resBodySize, Header[] header) {
        }

        @Override
        public void setContent(byte[] resBody) {
            try {
                responseText = decrypt(resBody);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void getResponseData(ListVersionResult t) {
            try {
                JSONObject json = new JSONObject(responseText);
                int status = json.optInt("status");
                int errorCode = json.optInt("error_code");
                // Any status other than 1, for example 3 with error_code 7, is copied with its
                // error code, and listVersion stays 0.
                if (status != 1) {
                    t.status = status;
                    t.errorCode = errorCode;
                    return;
                }
                t.status = status;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // A missing list_ver inside data also yields 0, the same as having no data
                    // object.
                    t.listVersion = data.optInt("list_ver");
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                // Unparseable replies become status 0; exceptions other than JSONException reach
                // the catch in fetchListVersion instead.
                t.status = 0;
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }
}
