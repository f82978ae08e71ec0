package com.zaltatro.android.app.eq.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request of the sound effect community to the address under a config key, with the
 * platform, version and the signed-in user, and reads the JSON reply.
 */
class SoundRequests {

    /** The params every request of the community carries. */
    static Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        params.put("userid", UserVipHelper.getLoginUserId());
        params.put("token", UserVipHelper.getToken());
        return params;
    }

    /**
     * A GET sends the params in the query, a POST as a JSON body. Null when the request fails or
     * the reply is no JSON object.
     */
    static JSONObject send(ConfigKey key, String method, Map<String, Object> params) {
        CountersignRequest request = new CountersignRequest(params, method, key);
        if ("POST".equals(method)) {
            request.setMode(CountersignRequest.MODE_JSON_BODY);
        }
        try {
            RequestExecutor2.create().execute(request, request);
            String text = request.getResponseText();
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
