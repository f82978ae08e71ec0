package com.zaltatro.android.web.json;

import org.json.JSONObject;

/**
 * Reads the fields of the JSON that web pages hand to the app.
 */
public class JsonFieldUtils {

    /** The field as text; a missing or null field gives "", never null. */
    public static String getString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
