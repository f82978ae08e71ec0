/*
 * Holds one tag's message cursor (server max ids, last read id, unread count and an echo flag),
 * built from a JSON object by parse. The id fields arrive as strings and are converted with
 * Long.valueOf. A missing tag (when no inner tag is given), maxid, readid or unread key throws
 * JSONException, while smaxid and echo are optional.
 */
package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCursor {

    public String tag;
    public long smaxId;
    public long maxId;
    public long readId;
    public int unread;
    public boolean hasEcho;

    public static MsgCursor parse(JSONObject dataJson) throws JSONException {
        return parse(dataJson, null);
    }

    public static MsgCursor parse(JSONObject dataJson, String innerTag) throws JSONException {
        MsgCursor cursor = new MsgCursor();
        // A non-null innerTag replaces the JSON tag, so the object then needs no tag key at all.
        if(innerTag == null) {
            cursor.tag = dataJson.getString("tag");
        } else {
            cursor.tag = innerTag;
        }

        if(dataJson.has("smaxid")) {
            cursor.smaxId = Long.valueOf(dataJson.getString("smaxid"));
        }
        cursor.maxId = Long.valueOf(dataJson.getString("maxid"));
        cursor.readId = Long.valueOf(dataJson.getString("readid"));
        cursor.unread = dataJson.getInt("unread");

        try {
            String tempStr = dataJson.optString("echo");
            // A missing or empty echo gives false, and a non-numeric one is caught and also gives
            // false; only a number above zero sets hasEcho.
            cursor.hasEcho = TextUtils.isEmpty(tempStr) ? false : Long.valueOf(tempStr) > 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            cursor.hasEcho = false;
        }
        return cursor;
    }
}
