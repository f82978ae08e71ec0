package com.zaltatro.android.common.widget.scroll;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Fades a page's title (or header) with the page's scroll: over the scroll range the alpha goes
 * from 0 to 1. The target view takes that alpha, the background view's background follows it. An
 * effect, when set, applies the scroll's fraction in its own way instead.
 */
public class TitleAlphaHelper {

    /** Applies a scroll fraction (0 to 1) to the helper's views. */
    public interface Effect {
        void apply(View targetView, View backgroundView, float fraction);
    }

    private int scrollRange;
    private View targetView;
    private View backgroundView;
    private Effect effect;
    private int scrollOffset;
    private float alpha;

    /**
     * Where a page's title has faded in fully, as the top of its scrolled header: the title area
     * (the title bar with the status bar it draws under). A header above it lies under the title.
     */
    public static int getStartOffset() {
        return DisplayUtils.getTitleAreaHeight();
    }

    public void setScrollRange(int scrollRange) {
        this.scrollRange = scrollRange;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    /** The cover bitmap as a drawable for the header (a BitmapDrawable, as the pages read it back). */
    public BitmapDrawable createDrawable(Bitmap bitmap) {
        return new BitmapDrawable(backgroundView != null ? backgroundView.getResources() : null, bitmap);
    }

    /**
     * A drawable as the header's BitmapDrawable: a BitmapDrawable as it is, any other drawable
     * drawn at its own size (1 px when it has none); null stays null.
     */
    public BitmapDrawable createDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return createDrawable(bitmap);
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public int getScrollRange() {
        return scrollRange;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /** The scroll offset within the range; beyond the range the fraction stays at 1. */
    public void onScrollChanged(int offset) {
        scrollOffset = offset;
        float fraction = scrollRange <= 0 ? 1f : Math.max(0f, Math.min(1f, offset / (float) scrollRange));
        if (effect != null) {
            alpha = fraction;
            effect.apply(targetView, backgroundView, fraction);
        } else {
            setAlpha(fraction);
        }
    }

    /** The alpha last applied (0 to 1), to apply again after a skin change. */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (targetView != null) {
            targetView.setAlpha(alpha);
        }
        if (backgroundView != null && backgroundView != targetView) {
            Drawable background = backgroundView.getBackground();
            if (background != null) {
                background.mutate().setAlpha((int) (alpha * 255));
            }
        }
    }
}
