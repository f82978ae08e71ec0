package com.zaltatro.sdk.push.websocket.entity;

import org.json.JSONObject;

/**
 * One message of a push frame. Its send number is what the client acks and what PushImpl
 * de-duplicates on; the rest of the entry is kept as it came.
 */
public class PushMessage {
    private final String sendNumber;
    private final String content;

    public PushMessage(String sendNumber, String content) {
        this.sendNumber = sendNumber;
        this.content = content;
    }

    /** An entry of the frame's "data" array: {"id": send number, ...}. */
    static PushMessage fromJson(JSONObject jo) {
        return new PushMessage(jo.optString("id", "0"), jo.toString());
    }

    public String getSendNumber() {
        return sendNumber;
    }

    @Override
    public String toString() {
        return "PushMessage{" + sendNumber + ": " + content + "}";
    }
}
