/*
 * Builds a GradientDrawable from settings chained onto the builder. Only corner radii and fill
 * colour have setters here, while shape stays a rectangle and the stroke fields keep their zero
 * defaults.
 */
package com.zaltatro.android.app.fanxing.navigation;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

public class RoundedDrawableBuilder {
   private int shape = GradientDrawable.RECTANGLE;
    private float[] cornerRadii;
    private int fillColor;
    private int strokeWidth;
   private int strokeColor;
    private int dashWidth;
   private int dashGap;

    /**
     * Allocated on first use, so a builder whose corners are never set passes null radii to the
     * drawable.
     */
    private void ensureRadii() {
        if (cornerRadii == null) {
            cornerRadii = new float[8];
        }
    }

    public RoundedDrawableBuilder setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        ensureRadii();
        // GradientDrawable takes an x and y radius pair per corner in the order top-left,
        // top-right, bottom-right, bottom-left, so each corner writes its value twice; radius 8
        // gives a circular arc of 8 pixels.
        cornerRadii[0] = cornerRadii[1] = topLeft;
        cornerRadii[2] = cornerRadii[3] = topRight;
        cornerRadii[4] = cornerRadii[5] = bottomRight;
        cornerRadii[6] = cornerRadii[7] = bottomLeft;
        return this;
    }

    public RoundedDrawableBuilder setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public Drawable build() {
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(shape);
        defaultDrawable.setCornerRadii(cornerRadii);

        // A non-zero dash gap selects a dashed stroke; otherwise a solid stroke is set only when
        // the width is non-zero.
        if (dashGap != 0) {
            defaultDrawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        } else if (strokeWidth != 0) {
            defaultDrawable.setStroke(strokeWidth, strokeColor);
        }

        // A fill of 0 counts as unset. On Jelly Bean and earlier the colour is set explicitly to
        // transparent, and on later versions no colour is set at all.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN
                && fillColor == 0) {
            fillColor = Color.TRANSPARENT;
            defaultDrawable.setColor(fillColor);
        } else if (fillColor != 0) {
            defaultDrawable.setColor(fillColor);
        }

        return defaultDrawable;
    }

}
