package com.zaltatro.android.setting.event;

/**
 * Posted on the default EventBus when the chat records change; the type says how.
 */
public class ChatRecordEvent {

    /** The settings page cleared all chat records. */
    public static final int TYPE_CLEARED = 1;

    public final int type;

    public ChatRecordEvent(int type) {
        this.type = type;
    }
}
