/*
 * Reports this install once to the endpoint configured under AppConfigKeys.APP_INSTALL_UPLOAD and
 * records in settings whether the server accepted it. upload stores the context in a field, then
 * hands a request package and a response handler to RequestExecutor2. The request package reads
 * that stored context while it builds its JSON body, so the field must be set before the request
 * runs. The handler parses the reply bytes in setContent and sets the upload-record flag in
 * SettingPreferences only when status is 1; any other status just logs error_msg.
 */
package com.zaltatro.hw.biz.protocol;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallUpload {
    /**
     * Set by upload and read by the inner request package through AppInstallUpload.this while it
     * builds the POST body.
     */
    private Context context;

    class AppInstallResponseHandler implements ResponseCallback<String> {
        private String body;

        AppInstallResponseHandler() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Returns the empty checker, while the listen-card and push-pop protocols use the JSON
            // checker.
            return ResponseTypeChecker.ResponseChecker.emptyChecker;
        }

        @Override
        public void setContent(byte[] body) {
            try {
                // Decodes as UTF-8; any exception from here to the JSON parsing is caught below
                // and ends the handling silently.
                this.body = new String(body, "UTF-8");
                DebugLog.print("AppInstallUploadTask===" + this.body);
                // An empty body skips parsing, so the record flag is left as it was.
                if (!StringUtils.isEmpty((CharSequence) this.body)) {
                    JSONObject jsonObject = new JSONObject(this.body);
                    // optInt gives 0 when "status" is missing or not numeric, so such a reply
                    // counts as a failure: {"status":1} sets the flag, while {"error_msg":"x"}
                    // gives status 0 and logs "x".
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        // Only a status of 1 sets the flag, and nothing in this class clears it
                        // again.
                        SettingPreferences.getInstance().setUploadAppInstallRecord(true);
                    } else {
                        String errorMsg = jsonObject.optString("error_msg");
                        DebugLog.print("AppInstallUploadTask===" + errorMsg);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void getResponseData(String response) {
        }

        @Override
        public void onResponseHeaders(int statusCode, String errorMsg, int errorCode, Header[] headers) {
        }

        @Override
        public void onResponseBody(int callbackType, String errorMsg, int subErrorCode, byte[] response) {
        }
    }

    class AppInstallRequestPackage extends ProtocolRequest {
        AppInstallRequestPackage() {
        }

        /**
         * Type and module name are left null; the request is described here only by its config key
         * and its POST entity.
         */
        @Override
        public String getRequestType() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.APP_INSTALL_UPLOAD;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body holds uuid from common settings plus mid, channel and version code read
            // from the stored context.
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", CommonSettingPrefs.getInstance().getUuid());
                json.put("mid", DisplayUtils.getMid(AppInstallUpload.this.context));
                json.put("channel", DisplayUtils.getChannelId(AppInstallUpload.this.context));
                // Appending "" sends the version code as a string, so code 1234 goes out as
                // "1234".
                json.put("version", DisplayUtils.getVersionCode(AppInstallUpload.this.context) + "");
                DebugLog.print("AppInstallUploadTask===渠道号:" + DisplayUtils.getChannelId(AppInstallUpload.this.context));
            } catch (JSONException e) {
            }
            // If UTF-8 encoding fails, entity stays null and null is returned as the body.
            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            return entity;
        }
    }

    public void upload(Context context) {
        // Must be assigned before the request is built and run, because getPostRequestEntity reads
        // this field.
        this.context = context;
        AppInstallRequestPackage requestPackage = new AppInstallRequestPackage();
        AppInstallResponseHandler responseHandler = new AppInstallResponseHandler();
        try {
            // Exceptions from the executor are printed and swallowed, so the caller gets no
            // result; success shows only in the settings flag.
            RequestExecutor2.create().request(requestPackage, (ResponseCallback) responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
