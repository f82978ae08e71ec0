package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the drawables that buttons and rows use for their pressed look.
 */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /** Shows pressed while pressed (or selected), normal otherwise. */
    public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] {android.R.attr.state_pressed}, pressed);
        selector.addState(new int[] {android.R.attr.state_selected}, pressed);
        selector.addState(new int[] {}, normal);
        return selector;
    }

    /** The drawable resource with the alpha (0 to 255), as its own copy. */
    public static Drawable getAlphaDrawable(Context context, int resId, int alpha) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setAlpha(alpha);
        return drawable;
    }
}
