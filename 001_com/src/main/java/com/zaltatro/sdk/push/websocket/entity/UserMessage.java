package com.zaltatro.sdk.push.websocket.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A push frame ({"_t": 2, "d": {"uid": user id, "data": [messages]}}) for one user. fromType
 * tells how it arrived: 1 over the websocket, 2 otherwise.
 */
public class UserMessage {
    private final long uid;
    private final List<PushMessage> messages;
    private int fromType;

    public UserMessage(long uid, List<PushMessage> messages) {
        this.uid = uid;
        this.messages = messages;
    }

    public static UserMessage fromJson(JSONObject jo) {
        JSONObject d = jo == null ? null : jo.optJSONObject("d");
        List<PushMessage> messages = new ArrayList<PushMessage>();
        if (d == null) {
            return new UserMessage(-1L, messages);
        }
        JSONArray data = d.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    messages.add(PushMessage.fromJson(item));
                }
            }
        }
        return new UserMessage(d.optLong("uid", -1L), messages);
    }

    public long getUid() {
        return uid;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
