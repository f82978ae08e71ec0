package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the community that a comment carrying a sound effect was removed, so the sound is taken
 * off with it; answers the status the community reports.
 */
public class SoundStatus {

    /** 1 once the community took the sound off, 0 otherwise or when the request fails. */
    public int fetchSoundStatus(long commentId) {
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("comment_id", commentId);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_SOUND_DEL, "POST", params);
        return root == null ? 0 : root.optInt("status");
    }
}
