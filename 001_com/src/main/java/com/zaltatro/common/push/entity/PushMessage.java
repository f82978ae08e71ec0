package com.zaltatro.common.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message that the push channel delivered to one registered receiver: its id and its content,
 * the message's JSON. It crosses processes through IMessageListener.
 */
public class PushMessage implements Parcelable {

    private final String messageId;
    private final String content;

    public PushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    protected PushMessage(Parcel in) {
        messageId = in.readString();
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public String toString() {
        return "PushMessage{" + messageId + ", " + content + "}";
    }
}
