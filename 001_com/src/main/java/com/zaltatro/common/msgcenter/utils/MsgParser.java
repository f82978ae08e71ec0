package com.zaltatro.common.msgcenter.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads fields of a message's JSON body; a body that is not JSON, or lacks the field, gives the
 * empty value.
 */
public class MsgParser {

    /** s as a JSON string literal, quotes included, to put into a message body. */
    public static String quote(String s) {
        return JSONObject.quote(s);
    }

    /** The comment message's operation: "1" a reply, "2" a like. */
    public static String parseType(String message) {
        JSONObject json = parse(message);
        return json == null ? "" : json.optString("opt_type");
    }

    /** Where a chat came from, as MsgManager writes it into a conversation's placeholder message. */
    public static int getSource(String message) {
        JSONObject json = parse(message);
        return json == null ? 0 : json.optInt("source");
    }

    /** The group a chat came from (0: none), as MsgManager writes it beside the source. */
    public static int getGroupId(String message) {
        JSONObject json = parse(message);
        return json == null ? 0 : json.optInt("groupid");
    }

    private static JSONObject parse(String message) {
        if (message == null) {
            return null;
        }
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            return null;
        }
    }
}
