package com.zaltatro.sdk.external.base.push.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message as the app sees it, whatever channel brought it: its type tells the channel (2
 * the app's own socket, 3 and 4 Xiaomi pass-through and bar messages, 5 Huawei, 6 OPPO, 7 Vivo),
 * its content the message's JSON and its extras the message's extra keys as text.
 */
public class KGPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;
    private int messageType;
    private String title;
    private String description;
    private String content;
    private int passThrough;
    private int notifyId;
    private HashMap<String, String> extra = new HashMap<>();

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    /** Never null; callers add keys to it. */
    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    @Override
    public String toString() {
        return "KGPushMessage{id=" + messageId + ", type=" + messageType + ", title=" + title
                + ", description=" + description + ", content=" + content + ", passThrough=" + passThrough
                + ", notifyId=" + notifyId + ", extra=" + extra + "}";
    }
}
