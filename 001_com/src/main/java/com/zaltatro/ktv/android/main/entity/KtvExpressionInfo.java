package com.zaltatro.ktv.android.main.entity;

/**
 * One ktv comment emoji: the text that stands for emoji tag [600 + its index] (filled by Gson).
 */
public class KtvExpressionInfo {
    private String emojiContent;

    public String getEmojiContent() {
        return emojiContent;
    }
}
