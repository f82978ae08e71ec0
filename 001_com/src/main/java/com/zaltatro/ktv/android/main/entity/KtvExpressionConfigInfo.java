package com.zaltatro.ktv.android.main.entity;

import java.util.List;

/**
 * The ktv emoji set as the server answers it (filled by Gson); ExpressionEmojiUtil turns the emoji
 * tags of comments into these texts.
 */
public class KtvExpressionConfigInfo {
    private List<KtvExpressionInfo> emojiList;

    public List<KtvExpressionInfo> getEmojiList() {
        return emojiList;
    }
}
