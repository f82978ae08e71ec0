package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/** Tells the community which comment carries a registered sound effect. */
public class CommentReply {

    public static class ReplyResult {
        public int status;
        public int errorCode;

        @Override
        public String toString() {
            return "ReplyResult{status=" + status + ", errorCode=" + errorCode + "}";
        }
    }

    /** Never null; status 0 when the request fails. */
    public ReplyResult submitReply(String commentId, long soundId) {
        ReplyResult result = new ReplyResult();
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("comment_id", commentId);
        params.put("sound_id", soundId);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_SOUND_UPDATE_COMMENT_ID, "POST", params);
        if (root != null) {
            result.status = root.optInt("status");
            result.errorCode = root.optInt("error_code");
        }
        return result;
    }
}
