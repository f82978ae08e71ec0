package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether the signed-in user has replied in the comment thread that carries a sound effect;
 * only then may the sound be downloaded.
 */
public class ReplyStatus {

    public static class ReplyStatusResult {
        private boolean success;
        private boolean replied;

        public boolean isSuccess() {
            return success;
        }

        public boolean isReplied() {
            return replied;
        }
    }

    /** Never null; not successful when the request fails. */
    public ReplyStatusResult queryIsReplied(String threadId, String soundId) {
        ReplyStatusResult result = new ReplyStatusResult();
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("hash", threadId);
        params.put("sound_id", soundId);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_SOUND_IS_REPLIED, "GET", params);
        JSONObject data = root == null ? null : root.optJSONObject("data");
        if (root != null && root.optInt("status") == 1 && data != null) {
            result.success = true;
            result.replied = data.optInt("is_replied") == 1;
        }
        return result;
    }
}
