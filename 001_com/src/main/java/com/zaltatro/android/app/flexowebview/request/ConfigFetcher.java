package com.zaltatro.android.app.flexowebview.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Uploads a file that a web page picked (the multipart body the caller built, which reports the
 * bytes sent) to the address under the html5uploadfile key; the service answers where the file
 * can now be fetched.
 */
public class ConfigFetcher {

    public static class ConfigResult {
        private boolean success;
        private String url;

        public boolean isSuccess() {
            return success;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Never null; not successful when the request fails or no address comes back. */
    public ConfigResult fetchConfig(String path, Context context, HttpEntity body) {
        ConfigResult result = new ConfigResult();
        CountersignRequest reply = new CountersignRequest((Map<String, ?>) null, null, null);
        try {
            RequestExecutor2.create().execute(new UploadRequest(context, new File(path).getName(), body), reply);
            String text = reply.getResponseText();
            if (TextUtils.isEmpty(text)) {
                return result;
            }
            JSONObject root = new JSONObject(text);
            JSONObject data = root.optJSONObject("data");
            result.url = data != null ? data.optString("url") : root.optString("url");
            result.success = root.optInt("status") == 1 && !TextUtils.isEmpty(result.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class UploadRequest extends ProtocolRequest {
        private final HttpEntity body;

        UploadRequest(Context context, String fileName, HttpEntity body) {
            this.body = body;
            params = new Hashtable<String, Object>();
            params.put("plat", DisplayUtils.getPlatform(context));
            params.put("version", DisplayUtils.getVersionCode(context));
            params.put("userid", UserVipHelper.getLoginUserId());
            params.put("filename", fileName);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_URL_HTML5UPLOADFILE;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return body;
        }
    }
}
