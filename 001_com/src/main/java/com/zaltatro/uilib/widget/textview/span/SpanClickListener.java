package com.zaltatro.uilib.widget.textview.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.StateSet;
import android.view.View;

/**
 * A clickable span of ClickSpanBuilder's texts, drawn in the colours it is made with: the text in
 * linkTextColor, underlined in underlineColor (0: no underline). While its view is pressed (the
 * view's drawable state, which TextView hands every span it draws) the text turns foregroundColor
 * on a linkHighlightColor background. A click goes to onSpanClick.
 */
public abstract class SpanClickListener extends ClickableSpan {

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private final int linkTextColor;
    private final int linkHighlightColor;
    private final int underlineColor;
    private final int foregroundColor;

    public SpanClickListener(int linkTextColor, int linkHighlightColor, int underlineColor, int foregroundColor) {
        this.linkTextColor = linkTextColor;
        this.linkHighlightColor = linkHighlightColor;
        this.underlineColor = underlineColor;
        this.foregroundColor = foregroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        boolean pressed = StateSet.stateSetMatches(PRESSED, ds.drawableState);
        ds.setColor(pressed ? foregroundColor : linkTextColor);
        if (pressed) {
            ds.bgColor = linkHighlightColor;
        }
        ds.setUnderlineText(false);
        if (underlineColor != 0) {
            ds.setUnderlineText(underlineColor, ds.getUnderlineThickness());
        }
    }
}
