/*
 * Pairs a conversation's last message with its cursor, parsed from one JSON string by fromJson.
 * The message is parsed first so that its tag can be handed to the cursor, and any JSONException
 * gives null instead of a partial summary.
 */
package com.zaltatro.common.msgcenter.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSummary {

    public MsgEntity lastMsg;
    public MsgCursor cursor;

    public boolean hasData() {
        return cursor != null && lastMsg != null;
    }

    public static MsgSummary fromJson(String json, long userId) {
        try {
            JSONObject dataJson = new JSONObject(json);
            MsgSummary summary = new MsgSummary();
            summary.lastMsg = MsgEntity.buildFromJson(dataJson.getJSONObject("lastmsg"), userId, false);
            // When lastMsg is null, the cursor reads its tag from the JSON's own tag key instead.
            summary.cursor = MsgCursor.parse(dataJson, summary.lastMsg == null ? null : summary.lastMsg.tag);
            return summary;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
