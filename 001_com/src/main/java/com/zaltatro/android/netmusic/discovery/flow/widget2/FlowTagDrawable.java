/*
 * Builds a bordered text tag as a drawable. Subclasses pick the text and border colors and may cap
 * the width, and the constructor sets text size, padding and border, then sizes the bounds.
 * applySkin rereads both colors, so a skin change recolors an existing tag without rebuilding it.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget2;

import android.graphics.Paint;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.drawable.BorderTextDrawable;

public abstract class FlowTagDrawable extends BorderTextDrawable implements SkinAware {

    public FlowTagDrawable(String text, int width, int height) {
        // Null text becomes empty, so measureText and breakText below never see null.
        text = text != null ? text : "";
        int leftPadding = DeviceUtils.dpToPx(KGApplication.getContext(), 2.0F);
        // 9dp text: a two-character tag measures 18dp plus 3dp on each side, the 24dp that the
        // fixed 25dp tags are sized for.
        setTextSize(DeviceUtils.dpToPx(KGApplication.getContext(), 9.0F));
        setLeftPadding(leftPadding);
        setStrokeStyle(Paint.Style.STROKE);
        setBorderWidth(1);
        setBorderColor(getBorderColor());
        setTextColor(getTextColor());
        // Only a WRAP_CONTENT width is computed from the text; any other value is used as given in
        // pixels, and height is always taken as given.
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int maxWidth = getMaxWidth();
            int padding = DeviceUtils.dpToPx(KGApplication.getContext(), 3.0F);
            // Rounded text width plus the padding on both sides; with 6px padding and text
            // measuring 30.2px, this gives 30 + 12 = 42.
            int textWidth = (int) (getTextPaint().measureText(text) + 0.5F) + padding * 2;
            if (textWidth > maxWidth) {
                // cut the text so that it fits into the maximum width
                int count = getTextPaint().breakText(text, 0, text.length(), true, maxWidth - padding * 2, null);
                // breakText counts how many leading characters fit in the cap minus both paddings,
                // so the tag keeps a prefix with no ellipsis and its width is pinned to the cap.
                text = text.substring(0, count);
                width = maxWidth;
            } else {
                width = textWidth;
            }
        }
        setText(text);
        setBounds(0, 0, width, height);
    }

    public abstract int getTextColor();

    public abstract int getBorderColor();

    protected int getMaxWidth(){
        // Integer.MAX_VALUE means no cap: an int width can never exceed it, so the cut branch
        // never runs for classes that keep this default.
        return Integer.MAX_VALUE;
    }

    @Override
    public void applySkin() {
        setBorderColor(getBorderColor());
        setTextColor(getTextColor());
    }
}
