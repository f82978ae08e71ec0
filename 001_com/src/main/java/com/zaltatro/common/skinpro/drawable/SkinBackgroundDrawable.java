package com.zaltatro.common.skinpro.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.skinpro.background.SkinBackground;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * The part of the skin's main page picture that lies behind a view, so that bars and headers
 * continue the page background. The location and height are in the picture's pixels; the slice
 * keeps the view's aspect ratio and is drawn over the view's bounds, under the skin's mask.
 */
public class SkinBackgroundDrawable extends Drawable {
    private SkinBackground skinBackground;
    private int left;
    private int top;
    private int height;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Rect srcRect = new Rect();

    public SkinBackgroundDrawable(int[] location, int height) {
        this(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN), location, height);
    }

    public SkinBackgroundDrawable(SkinBackground background, int[] location, int height) {
        this.skinBackground = background;
        this.left = location[0];
        this.top = location[1];
        this.height = height;
        maskPaint.setColor(Color.BLACK);
    }

    /** Moves the slice, for example when the view scrolled. */
    public void updateLocation(int left, int top, int height) {
        this.left = left;
        this.top = top;
        this.height = height;
        invalidateSelf();
    }

    public void setSkinBackground(SkinBackground background) {
        this.skinBackground = background;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Bitmap bitmap = skinBackground == null ? null : skinBackground.getBitmap();
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty() || height <= 0) {
            return;
        }
        int width = Math.round(bounds.width() * (height / (float) bounds.height()));
        srcRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(bitmap, srcRect, bounds, bitmapPaint);
        int maskAlpha = skinBackground.getMaskAlpha();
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
