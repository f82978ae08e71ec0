package com.zaltatro.android.common.widget.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Makes the round head images of a detail header (RoundedDrawable, oval) and fades them out as
 * the header scrolls away: at a scroll of the drawable's own height it is gone.
 */
public class DrawableHelper {
    /** Held weakly: a drawable no view shows any more is let go. */
    private final Set<RoundedDrawable> drawables =
            Collections.newSetFromMap(new WeakHashMap<RoundedDrawable, Boolean>());
    private int scrollY;

    /** A round drawable of the bitmap. */
    public Drawable create(Bitmap bitmap) {
        RoundedDrawable drawable = new RoundedDrawable(bitmap);
        drawable.setOval(true);
        drawables.add(drawable);
        applyScroll(drawable);
        return drawable;
    }

    /** A round drawable of the bitmap (same as create). */
    public Drawable createDrawable(Bitmap bitmap) {
        return create(bitmap);
    }

    /** A round drawable of a loaded image; one without a bitmap is drawn into one first. */
    public Drawable createDrawable(Drawable source) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap;
        if (source instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) source).getBitmap();
        } else {
            int width = Math.max(1, source.getIntrinsicWidth());
            int height = Math.max(1, source.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            source.setBounds(0, 0, width, height);
            source.draw(canvas);
        }
        return create(bitmap);
    }

    /** The header's scroll offset: every drawable made here fades with it. */
    public void setScrollPosition(int scrollY) {
        this.scrollY = Math.max(0, scrollY);
        for (RoundedDrawable drawable : drawables) {
            applyScroll(drawable);
        }
    }

    private void applyScroll(RoundedDrawable drawable) {
        int height = Math.max(1, drawable.getIntrinsicHeight());
        float visible = 1f - Math.min(1f, (float) scrollY / height);
        drawable.setAlpha((int) (255 * visible));
        drawable.invalidateSelf();
    }
}
