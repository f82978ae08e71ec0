/*
 * Fills an existing AdsState from a UTF-8 JSON status response, reading status and data.id, and
 * returns that same object.
 */
package com.zaltatro.android.ads.parser;

import com.zaltatro.android.ads.model.AdsState;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsStatusParser {
    public AdsState parseStatus(byte[] data, AdsState state) {
        // An empty body leaves the state untouched, so it keeps whatever the caller set, for
        // example status 0 and adId 0 after reset.
        if (data == null || data.length == 0) {
            return state;
        }
        String jsonStr;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            state.failed = true;
            state.invalidate();
            return state;
        }
        try {
            JSONObject content = new JSONObject(jsonStr);
            state.status = content.optInt("status");
            // With status 0 the id is not read, so adId keeps its previous value.
            if (state.status == 0) {
                return state;
            }
            JSONObject jsonData = content.optJSONObject("data");
            if (jsonData != null) {
                state.adId = jsonData.optInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state.failed = true;
            // Malformed JSON marks the state failed and sets status and adId to -1.
            state.invalidate();
        }
        return state;
    }
}
