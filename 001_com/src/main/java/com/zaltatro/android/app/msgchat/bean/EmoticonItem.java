package com.zaltatro.android.app.msgchat.bean;

/**
 * A key of the emoticon keyboard: its picture and the name it stands for in text.
 */
public class EmoticonItem {
    public final int resId;
    public final String name;

    public EmoticonItem(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
