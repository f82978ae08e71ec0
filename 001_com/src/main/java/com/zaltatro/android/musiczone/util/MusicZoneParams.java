package com.zaltatro.android.musiczone.util;

import com.zaltatro.common.network.RequestParamsBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The fields every music-zone JSON body starts with: the app's common request values (appid,
 * clientver, clienttime, mid, uuid, dfid) and the logged-in userid and token. Callers add their
 * own "data" and send the object as the body.
 */
public final class MusicZoneParams {

    private MusicZoneParams() {
    }

    /** A new object holding the base fields. */
    public static JSONObject buildBaseParams() throws JSONException {
        JSONObject params = new JSONObject();
        Map<String, String> values = RequestParamsBuilder.create().withDefaults().with("userid", "token").build();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }

    public static JSONObject getParams() throws JSONException {
        return buildBaseParams();
    }
}
