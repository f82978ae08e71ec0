package com.zaltatro.common.msgcenter.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

/**
 * The emoticons of comments and chats: an emoticon is written "[/name]" in the text (as the chat's
 * emoticon panel, ChatEmoticonViewPageAdapter, inserts it), and resIds[i] is the image of names[i].
 * No emoticon images ship with the app, so both lists are empty: the panel offers none and the
 * text shows as it was written.
 */
public class EmojiSpanBuilder {

    /** The emoticon images, in the order of {@link #names}. */
    public static final int[] resIds = new int[0];

    /** The emoticon names, as written between "[/" and "]". */
    public static final String[] names = new String[0];

    /**
     * The text for the view, with an image over each "[/name]" of the lists; the flag is passed
     * through by the comment lists (true) and the MV comments (false): its meaning is not known
     * from them, and with no images it changes nothing.
     */
    public static SpannableString build(Context context, TextView textView, String text, boolean flag) {
        return new SpannableString(text == null ? "" : text);
    }

    /**
     * The text with an image size pixels square over each "[/name]" of the lists, for a text that
     * no view sizes (uilib's ClickSpanBuilder); the text's own spans are kept. With no images it is
     * the text as written.
     */
    public static SpannableString parse(Context context, float size, CharSequence text) {
        return new SpannableString(text == null ? "" : text);
    }

    /** Sets the text with its emoticons on the view. */
    public static void setEmojiText(Context context, TextView textView, String text) {
        if (textView != null) {
            textView.setText(build(context, textView, text, true));
        }
    }
}
