package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emoticon image in the chat input: the image drawn over its "[/name]" token, as tall as the
 * text's line (ascent to descent) and square.
 */
public class EmoticonSpan extends ImageSpan {

    private EmoticonSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    public static EmoticonSpan create(Context context, int resId, Paint.FontMetricsInt fmi) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int size = fmi.descent - fmi.ascent;
        drawable.setBounds(0, 0, size, size);
        return new EmoticonSpan(drawable);
    }
}
