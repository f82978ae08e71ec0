package com.zaltatro.android.common.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * A text made from a format and one value, with the value in the skin's widget colour, as in
 * "已下载 (12)".
 */
public class KGSpanTextView extends TextView {

    public KGSpanTextView(Context context) {
        super(context);
    }

    public KGSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * format holds one %s, which value takes.
     */
    public void setFormattedText(String format, String value) {
        String text = String.format(format, value);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(value, format.indexOf("%s"));
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)),
                    start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }
}
