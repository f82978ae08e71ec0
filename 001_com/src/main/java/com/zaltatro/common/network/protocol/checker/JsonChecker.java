package com.zaltatro.common.network.protocol.checker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Accepts a body that holds one JSON object or array (a leading byte order mark is allowed).
 */
public class JsonChecker implements ResponseCheckerImpl {

    @Override
    public boolean check(byte[] data) {
        String text = TextChecker.decode(data);
        if (text == null) {
            return false;
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            return (value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int getCheckType() {
        return TYPE_JSON;
    }
}
