/*
 * Assembles a background Drawable from values set through chained setters, each of which returns
 * this. build gives a StateListDrawable when state drawables are present, and otherwise a
 * GradientDrawable with fill, shape, stroke and per-corner radii. It reads the fields at call
 * time, so each call yields a new drawable.
 */
package com.zaltatro.common.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Iterator;
import java.util.Map;

public class GradientDrawableBuilder {
    private GradientDrawable.Orientation orientation;
    private @ColorInt
    int[] gradientColors;
    /**
     * The defaults give a white rectangle with square corners and a zero-width stroke, which draws
     * no border.
     */
    private int shape = GradientDrawable.RECTANGLE;

    private int solidColor = Color.WHITE;
    private float defaultCornerRadius = 0;
    private float topLeftRadius = defaultCornerRadius;
    private float topRightRadius = defaultCornerRadius;
    private float bottomLeftRadius = defaultCornerRadius;
    private float bottomRightRadius = defaultCornerRadius;

    private int strokeWidth = 0;
    private int strokeColor = Color.GRAY;

    private float dashWidth = 0;
    private float dashGap = 0;

    /**
     * When non-empty, this map replaces every gradient setting, and each key is one state
     * attribute. StateListDrawable uses the first added entry that matches, so the map's iteration
     * order decides which drawable wins.
     */
    Map<Integer, Drawable> stateDrawables;

    private Drawable buildGradient() {
        GradientDrawable drawable = new GradientDrawable();
        // A gradient needs both orientation and colors; otherwise the solid color is used.
        if (orientation != null && gradientColors != null) {
            drawable = new GradientDrawable(orientation, gradientColors);
        } else {
            drawable.setColor(solidColor);
        }

        drawable.setShape(shape);
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);

        // setCornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. This differs from the setter's parameter order, where
        // bottom-left comes third.
        float[] corners = new float[8];
        corners[0] = corners[1] = topLeftRadius;
        corners[2] = corners[3] = topRightRadius;
        corners[4] = corners[5] = bottomRightRadius;
        corners[6] = corners[7] = bottomLeftRadius;
        drawable.setCornerRadii(corners);
        return drawable;
    }

    public Drawable build() {
        if (stateDrawables != null && stateDrawables.size() > 0) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Iterator<Map.Entry<Integer, Drawable>> iterator = stateDrawables.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Drawable> next = iterator.next();
                stateListDrawable.addState(new int[]{next.getKey()}, next.getValue());
            }
            return stateListDrawable;
        }
        return buildGradient();
    }

    public GradientDrawableBuilder setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        return this;
    }

    public GradientDrawableBuilder setCornerRadiusDp(int rDp) {
        // The dp value is converted to pixels using the application context and applied to all
        // four corners.
        float r = DisplayUtils.dpToPx(KGCommonApplication.getContext(), (float) rDp);
        setCornerRadii(r, r, r, r);
        return this;
    }

    public GradientDrawableBuilder setCornerRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        this.topLeftRadius = topLeft;
        this.topRightRadius = topRight;
        this.bottomLeftRadius = bottomLeft;
        this.bottomRightRadius = bottomRight;
        return this;
    }
}
