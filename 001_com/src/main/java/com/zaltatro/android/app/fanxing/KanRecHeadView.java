/*
 * A plain View whose only drawing is its background: a rounded rectangle with a 1.25dp corner
 * radius. setType picks its color from a table of five types, and setPosition cycles through seven
 * colors. Each call builds a new drawable and replaces the previous background.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

public class KanRecHeadView extends View {
    public KanRecHeadView(Context context) {
        super(context);
    }

    public KanRecHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KanRecHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Types 1 to 4 and 6 get a color; any other type, such as 0 or 5, still gets the rounded shape
     * but with no color set.
     */
    public void setType(int type) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is converted from dp to pixels, so the corner looks the same on every screen
        // density.
        drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 1.25f));
        switch (type) {
            case 1:
                drawable.setColor(Color.parseColor("#feaa00"));
                break;
            case 2:
                drawable.setColor(Color.parseColor("#8792f7"));
                break;
            case 3:
                drawable.setColor(Color.parseColor("#2ac04f"));
                break;
            case 4:
                drawable.setColor(Color.parseColor("#f07255"));
                break;
            case 6:
                drawable.setColor(Color.parseColor("#d57ad5"));
                break;
            default:
                break;

        }

        setBackgroundDrawable(drawable);
    }

    public void setPosition(int position) {
        // Wraps positions into seven colors, so 9 gives 2 and 14 gives 0. Java's remainder keeps
        // the sign, so a negative position such as -1 falls to the default case and no color is
        // set.
        int p = position % 7;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 1.25f));
        switch (p) {
            case 0:
                drawable.setColor(Color.parseColor("#ff7588"));
                break;
            case 1:
                drawable.setColor(Color.parseColor("#56db68"));
                break;
            case 2:
                drawable.setColor(Color.parseColor("#56b2f9"));
                break;
            case 3:
                drawable.setColor(Color.parseColor("#cf9dff"));
                break;
            case 4:
                drawable.setColor(Color.parseColor("#f5d65a"));
                break;
            case 5:
                drawable.setColor(Color.parseColor("#ea9e71"));
                break;
            case 6:
                drawable.setColor(Color.parseColor("#4fdec8"));
                break;

            default:
                break;

        }

        setBackgroundDrawable(drawable);
    }
}
