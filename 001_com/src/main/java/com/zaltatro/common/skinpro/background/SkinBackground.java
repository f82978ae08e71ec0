package com.zaltatro.common.skinpro.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A page's skin background: the skin's picture scaled to cover the page's display rect (the
 * screen unless set), under a black mask whose alpha the custom skin chooses.
 */
public class SkinBackground extends Drawable {
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Rect displayRect = new Rect();
    private final Rect srcRect = new Rect();
    private int maskAlpha;

    /**
     * @param drawable the picture; a BitmapDrawable, as the skin engine makes it
     * @param filterBitmap whether the picture is smoothed when scaled
     */
    public SkinBackground(Drawable drawable, boolean filterBitmap) {
        this.bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        bitmapPaint.setFilterBitmap(filterBitmap);
        maskPaint.setColor(Color.BLACK);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The alpha (0-255) of the black mask drawn over the picture. */
    public void setMaskAlpha(int alpha) {
        maskAlpha = Math.max(0, Math.min(255, alpha));
        invalidateSelf();
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    /** The rect, in screen pixels, that the picture covers. */
    public void setDisplayRect(Rect rect) {
        if (rect != null) {
            displayRect.set(rect);
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect target = displayRect.isEmpty() ? bounds : displayRect;
            // Center crop: the part of the picture with the target's aspect ratio.
            float scale = Math.max(target.width() / (float) bitmap.getWidth(),
                    target.height() / (float) bitmap.getHeight());
            int srcW = Math.round(target.width() / scale);
            int srcH = Math.round(target.height() / scale);
            int left = (bitmap.getWidth() - srcW) / 2;
            int top = (bitmap.getHeight() - srcH) / 2;
            srcRect.set(left, top, left + srcW, top + srcH);
            canvas.drawBitmap(bitmap, srcRect, target, bitmapPaint);
        }
        if (maskAlpha > 0) {
            maskPaint.setAlpha(maskAlpha);
            canvas.drawRect(bounds, maskPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
