package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * The line under a skin's preview that tells what the skin takes; the name of what is to be
 * bought stands out in the skin's highlight colour.
 */
public class PrivilegeTipsView extends TextView {

    public PrivilegeTipsView(Context context) {
        super(context);
    }

    public PrivilegeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows prefix, highlight and suffix in a row, the highlight in the highlight colour. */
    public void setTextWithHighlight(String prefix, String highlight, String suffix) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(prefix == null ? "" : prefix);
        int start = text.length();
        text.append(highlight == null ? "" : highlight);
        text.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(suffix == null ? "" : suffix);
        setText(text);
    }
}
