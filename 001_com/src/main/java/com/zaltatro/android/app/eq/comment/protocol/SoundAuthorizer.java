package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the file store for the right to upload one file into a bucket ("sound" for sound effects):
 * the answer names the address to upload to and the token that the upload carries.
 */
public class SoundAuthorizer {

    public static class AuthorizeResult {
        private boolean success;
        public String uploadUrl;
        public String token;

        public boolean isSuccess() {
            return success;
        }
    }

    /** Never null; not successful when the request fails or the store refuses. */
    public static AuthorizeResult authorize(String bucket) {
        AuthorizeResult result = new AuthorizeResult();
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("bucket", bucket);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_BSS_FILE_AUTH, "GET", params);
        JSONObject data = root == null ? null : root.optJSONObject("data");
        if (root != null && root.optInt("status") == 1 && data != null) {
            result.uploadUrl = data.optString("upload_url");
            result.token = data.optString("token");
            result.success = result.uploadUrl.length() > 0;
        }
        return result;
    }
}
