package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Map;

import org.json.JSONObject;

/** Asks how many sound effects the community holds for one device model. */
public class ModelAvailability {

    public static class ModelAvailabilityResult {
        public long usageCount;
    }

    /** Never null; a count of 0 when the request fails. */
    public ModelAvailabilityResult fetchAvailability(int modelId) {
        ModelAvailabilityResult result = new ModelAvailabilityResult();
        Map<String, Object> params = SoundRequests.baseParams();
        params.put("model_id", modelId);
        JSONObject root = SoundRequests.send(AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_GET_SOUND_COUNT, "GET", params);
        JSONObject data = root == null ? null : root.optJSONObject("data");
        if (root != null && root.optInt("status") == 1 && data != null) {
            result.usageCount = data.optLong("count");
        }
        return result;
    }
}
