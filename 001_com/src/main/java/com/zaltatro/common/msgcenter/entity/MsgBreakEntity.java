package com.zaltatro.common.msgcenter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A break in a conversation's message run (msgtype -4): the message it wraps and how many messages
 * the break stands for. More than one means the conversation is fetched again whole.
 */
public class MsgBreakEntity {

    public MsgEntity entity;
    public int count;

    /** A malformed JSON gives a break with no message and a count of 0. */
    public static MsgBreakEntity fromJson(String json, long userId) {
        MsgBreakEntity result = new MsgBreakEntity();
        try {
            JSONObject dataJson = new JSONObject(json);
            result.entity = MsgEntity.buildFromJson(dataJson.getJSONObject("msg"), userId, false);
            result.count = dataJson.optInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
