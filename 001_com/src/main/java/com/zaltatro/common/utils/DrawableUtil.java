package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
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

    /**
     * Draws content clipped to the circle inscribed in the bounds; the size is that of source (the
     * image that content shows).
     */
    public static Drawable wrapCircle(final Drawable source, final Drawable content) {
        return new Drawable() {
            private final Path circle = new Path();

            @Override
            protected void onBoundsChange(Rect bounds) {
                content.setBounds(bounds);
                circle.reset();
                circle.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                        Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
            }

            @Override
            public void draw(Canvas canvas) {
                int save = canvas.save();
                canvas.clipPath(circle);
                content.draw(canvas);
                canvas.restoreToCount(save);
            }

            @Override
            public int getIntrinsicWidth() {
                return source != null ? source.getIntrinsicWidth() : content.getIntrinsicWidth();
            }

            @Override
            public int getIntrinsicHeight() {
                return source != null ? source.getIntrinsicHeight() : content.getIntrinsicHeight();
            }

            @Override
            public void setAlpha(int alpha) {
                content.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                content.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
