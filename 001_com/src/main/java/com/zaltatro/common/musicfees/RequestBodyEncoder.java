package com.zaltatro.common.musicfees;

import org.json.JSONObject;

import java.util.Map;

/**
 * Encodes a request's parameters as the JSON object that its POST body carries.
 */
public class RequestBodyEncoder {

    /** The parameters as a JSON object; a JSONArray or JSONObject value stays nested. */
    public static JSONObject toJson(Map<String, ?> params) {
        return params == null ? new JSONObject() : new JSONObject(params);
    }

    /** The parameters as the JSON text of a request body. */
    public static String encode(Map<String, ?> params) {
        return toJson(params).toString();
    }
}
