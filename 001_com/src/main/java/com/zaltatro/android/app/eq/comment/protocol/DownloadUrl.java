package com.zaltatro.android.app.eq.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/** Asks the community for the address to download a sound effect file from, by its store key. */
public class DownloadUrl {

    public static class DownloadUrlResult {
        public String url;

        public boolean isAvailable() {
            return !TextUtils.isEmpty(url);
        }
    }

    /** Never null; not available when the request fails or the file is gone. */
    public DownloadUrlResult fetchDownloadUrl(String fileKey) {
        DownloadUrlResult result = new DownloadUrlResult();
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("bssfilename", fileKey);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_SOUND_GET_URL, "GET", params);
        JSONObject data = root == null ? null : root.optJSONObject("data");
        if (root != null && root.optInt("status") == 1 && data != null) {
            result.url = data.optString("url");
        }
        return result;
    }
}
