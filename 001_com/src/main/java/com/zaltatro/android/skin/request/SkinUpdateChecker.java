/*
 * Asks the server whether a newer skin is available and reduces the reply to an UpdateResult,
 * which holds a flag and optional data. checkUpdate builds an UpdateRequest carrying the platform,
 * the installed skin version and the app version. It runs the request synchronously through
 * RequestExecutor2 with an UpdateResponseHandler, then has the handler fill a fresh result from
 * the response text. The skin version is read once when the checker is built and is later attached
 * to the returned data as check_version.
 */
package com.zaltatro.android.skin.request;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinUpdateChecker {

    /**
     * Skin version captured at construction. The request rereads the preference when it is built,
     * so the two values can differ if the preference changes in between.
     */
    private String skinVersion;

    public SkinUpdateChecker() {
        this.skinVersion = SkinPrefs.getSkinVersion();
    }

    /**
     * Never returns null: if executing the request throws, an empty result comes back with updated
     * false and null data.
     */
    public UpdateResult checkUpdate() {
        UpdateResult result = null;
        UpdateRequest request = new UpdateRequest();
        UpdateResponseHandler handler = new UpdateResponseHandler();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
            result = new UpdateResult();
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            result = new UpdateResult();
            DebugLog.log("wwhLog", "check skin update exception :" + e.getMessage());
        }
        return result;
    }

    class UpdateRequest extends ProtocolRequest {
        public UpdateRequest() {
            addHeaders();
        }

        private void addHeaders() {
            params = new Hashtable<String, Object>();
            params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            params.put("tversion", SkinPrefs.getSkinVersion());
            params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_THEME_UPDATE_TIPS;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return " SkinCheckUpdateNew";
        }
    }

    class UpdateResponseHandler extends AbsResponseCallback<UpdateResult> {

        @Override
        public void getResponseData(UpdateResult result) {
            try {
                JSONObject json = new JSONObject(responseString);
                DebugLog.log("wwhLog", "protocol result :" + responseString);
                int status = json.getInt("status");
                // A status of 1 marks an update even when data is missing or empty; data is
                // attached only when it has at least one key.
                if (status == 1) {
                    result.updated = true;
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.keys().hasNext()) {
                        // Tags the data with the skin version this check was made against.
                        data.put("check_version", skinVersion);
                        result.data = data;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static class UpdateResult {
        public boolean updated;
        public JSONObject data;
    }
}
