package com.zaltatro.android.musiccircle.Utils;

import android.os.Build;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Underlines its text in a colour of its own, where the platform draws underline colours (API 29
 * and later); before that the underline takes the text colour.
 */
public class KGUnderlineSpan extends UnderlineSpan {

    private int underlineColor;
    private boolean hasUnderlineColor;

    public KGUnderlineSpan setUnderlineColor(int color) {
        this.underlineColor = color;
        this.hasUnderlineColor = true;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (hasUnderlineColor && Build.VERSION.SDK_INT >= 29) {
            ds.underlineColor = underlineColor;
        }
    }
}
