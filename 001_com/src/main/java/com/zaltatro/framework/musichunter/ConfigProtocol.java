/*
 * Fetches a remote configuration over HTTP and turns its JSON reply into a ConfigResult.
 * fetchConfig builds a GET request package carrying sdk=1 and a signature, and hands it with a
 * ConfigCallback to RequestManager. It then asks the callback to parse whatever bytes
 * setResponseData stored into a fresh result. Any exception is swallowed, so callers always get a
 * result, and its fields stay 0 when nothing was parsed.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.util.Log;

import com.zaltatro.framework.libcommon.LogUtil;
import com.zaltatro.framework.libcommon.RequestManager;
import com.zaltatro.framework.libcommon.ResponseHandler;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigProtocol extends BaseProtocol {

    Context mContext;

    public ConfigProtocol(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A returned status of 0 can mean three things: the server said so, no reply bytes arrived, or
     * the JSON was malformed. All three leave status at 0 or set it to 0.
     */
    ConfigResult fetchConfig() {
        ConfigResult result = new ConfigResult();
        try {
            LogUtil.log("【config】： start request...");
            ConfigCallback callback = new ConfigCallback();
            ConfigRequestPackage request = new ConfigRequestPackage("https://gateway.example/fingerprint.kuwo/v1/config");
            RequestManager.getInstance(mContext).request(request, callback);
            callback.parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    static class ConfigResult {
        int status;
        int errorCode;
        int supportCover;
        int supportSecLib;
    }

    static class ConfigCallback implements ResponseHandler<ConfigResult> {

        private byte[] mData;

        @Override
        public void setResponseData(byte[] data) {
            mData = data;
        }

        @Override
        public void parseResponse(ConfigResult t) {
            // Without response bytes the result is left untouched and keeps its default zeros.
            if (t == null || mData == null || mData.length <= 0) {
                return;
            }

            try {
                String jsonContent = new String(mData, Charset.forName("UTF-8"));
                JSONObject json = new JSONObject(jsonContent);
                t.status = json.getInt("status");
                t.errorCode = json.getInt("error_code");
                LogUtil.log("【config】 response：" + " jsonContent=" + jsonContent);

                // Support flags are read only when status is 1 and a data object is present. A
                // missing key inside it throws, which sets status back to 0, while errorCode keeps
                // the value already read.
                if (t.status == 1 && json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        t.supportCover = data.getInt("support_cover");
                        t.supportSecLib = data.getInt("suppert_seclib");
                    }
                }

            } catch (JSONException e) {
                t.status = 0;
                e.printStackTrace();
                LogUtil.log("【config】接口异常" + Log.getStackTraceString(e));
            }
        }
    }


    class ConfigRequestPackage extends BaseRequestPackage {

        public ConfigRequestPackage(String url) {
            super(url);
        }

        @Override
        public String getRequestType() {
            return "GET";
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
