package com.zaltatro.android.app.userfeedback.history.entity;

/** A message shown in the feedback conversation: its text, its time and which side it is on. */
public class FeedbackMessage {

    private String content;
    private long time;
    private boolean fromMe;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    /** The same text on the same side at the same time is the same message. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedbackMessage)) return false;
        FeedbackMessage other = (FeedbackMessage) o;
        return time == other.time && fromMe == other.fromMe
                && (content == null ? other.content == null : content.equals(other.content));
    }

    @Override
    public int hashCode() {
        return (content == null ? 0 : content.hashCode()) * 31 + (int) (time ^ (time >>> 32)) + (fromMe ? 1 : 0);
    }
}
