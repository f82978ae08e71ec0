package com.zaltatro.android.app.msgchat.bean;

/**
 * One entry of the chat mode picker: its label, an optional icon (0 for none) and the mode code
 * it selects.
 */
public class ChatModeItem {
    private final String name;
    private final int iconResId;
    private final int mode;

    public ChatModeItem(String name, int iconResId, int mode) {
        this.name = name;
        this.iconResId = iconResId;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getMode() {
        return mode;
    }
}
