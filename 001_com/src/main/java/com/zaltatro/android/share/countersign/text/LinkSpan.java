/*
 * Provides a clickable text span that draws in a fixed link color and forwards clicks to an
 * optional callback, which can be set after construction.
 */
package com.zaltatro.android.share.countersign.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    private final int linkColor;
    private ClickCallback listener;

    public interface ClickCallback {
        void onClick(View view);
    }

    public LinkSpan(int color) {
        this.listener = null;
        this.linkColor = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Set before the superclass call, because that call reads linkColor to color the text.
        textPaint.linkColor = this.linkColor;
        super.updateDrawState(textPaint);
    }

    @Override
    public void onClick(View view) {
        // With no callback set, clicks are ignored.
        ClickCallback clickCallback = this.listener;
        if (clickCallback != null) {
            clickCallback.onClick(view);
        }
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.listener = clickCallback;
    }
}
