package com.zaltatro.common.push.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to one poll for pending messages: the messages it delivered and the interval, in
 * seconds, that the server asks before the next poll.
 */
public class PollResult {

    private List<PushMessage> messages = new ArrayList<PushMessage>();
    private int interval;

    /** Reads the reply's data object: its interval and its messages, each a msgid and a content. */
    public static PollResult fromJson(JSONObject json) {
        PollResult result = new PollResult();
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.interval = data.optInt("interval");
        JSONArray array = data.optJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    result.messages.add(new PushMessage(item.optString("msgid"), item.optString("content")));
                }
            }
        }
        return result;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<PushMessage> messages) {
        this.messages = messages;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
