package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of a custom skin: the chosen picture as background, darkened by the over-colour alpha,
 * with the app's main screen drawn on top; the playing bar and tab line take the bar colour and
 * the text the head-text colour when the special parts are shown.
 */
public class SkinColorLayerView extends View {

    private Drawable kgMainDrawable;
    private Drawable specialBarDrawable;
    private Drawable specialTabDrawable;
    private Drawable specialTextDrawable;
    private Bitmap baseBitmap;
    private boolean showSpecial = true;
    private boolean needHandleMeasure = true;
    private int overColorAlpha = 0;
    private int barColor = Color.WHITE;
    private int commonWeightColor = Color.WHITE;
    private int headTextColor = Color.WHITE;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public SkinColorLayerView(Context context) {
        super(context);
    }

    public SkinColorLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKgMainDrawable(Drawable drawable) {
        kgMainDrawable = drawable;
        requestLayout();
    }

    public void setmSpecialBarDrawable(Drawable drawable) {
        specialBarDrawable = drawable;
    }

    public void setmSpecialTabDrawable(Drawable drawable) {
        specialTabDrawable = drawable;
    }

    public void setmSpecialTextDrawable(Drawable drawable) {
        specialTextDrawable = drawable;
    }

    /** When true the view measures itself to the main drawable's aspect; else its layout size holds. */
    public void setNeedHandleMeasure(boolean needHandleMeasure) {
        this.needHandleMeasure = needHandleMeasure;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
    }

    /**
     * Shows the picture (already blurred or not, as the caller made it) as the background, with or
     * without the coloured special parts.
     */
    public void applyBitmap(Bitmap bitmap, boolean blurred, boolean special, boolean restorable) {
        baseBitmap = bitmap;
        showSpecial = special;
        invalidate();
    }

    public void setOverColorAlpha(int alpha) {
        overColorAlpha = Math.max(0, Math.min(255, alpha));
    }

    public int getOverColorAlpha() {
        return overColorAlpha;
    }

    /** Back to a fresh view: no picture, no dark layer, white parts, the special parts shown. */
    public void reset() {
        baseBitmap = null;
        overColorAlpha = 0;
        barColor = Color.WHITE;
        commonWeightColor = Color.WHITE;
        headTextColor = Color.WHITE;
        showSpecial = true;
        invalidate();
    }

    public void setBarColor(int color) {
        barColor = color;
    }

    public void setCommonWeightColor(int color) {
        commonWeightColor = color;
    }

    public void setHeadTextColor(int color) {
        headTextColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!needHandleMeasure || kgMainDrawable == null || kgMainDrawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * kgMainDrawable.getIntrinsicHeight() / kgMainDrawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            centerCrop(baseBitmap.getWidth(), baseBitmap.getHeight(), width, height);
            dst.set(0, 0, width, height);
            canvas.drawBitmap(baseBitmap, src, dst, null);
        }
        if (overColorAlpha > 0) {
            canvas.drawColor(Color.argb(overColorAlpha, 0, 0, 0));
        }
        drawLayer(canvas, kgMainDrawable, commonWeightColor, width, height);
        if (showSpecial) {
            drawLayer(canvas, specialBarDrawable, barColor, width, height);
            drawLayer(canvas, specialTabDrawable, barColor, width, height);
            drawLayer(canvas, specialTextDrawable, headTextColor, width, height);
        }
    }

    private void drawLayer(Canvas canvas, Drawable drawable, int color, int width, int height) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, width, height);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(canvas);
    }

    /** The part of the picture that fills the view without distortion, centred. */
    private void centerCrop(int bitmapWidth, int bitmapHeight, int width, int height) {
        if (width <= 0 || height <= 0) {
            src.set(0, 0, bitmapWidth, bitmapHeight);
            return;
        }
        if (bitmapWidth * height > width * bitmapHeight) {
            int cropWidth = bitmapHeight * width / height;
            int left = (bitmapWidth - cropWidth) / 2;
            src.set(left, 0, left + cropWidth, bitmapHeight);
        } else {
            int cropHeight = bitmapWidth * height / width;
            int top = (bitmapHeight - cropHeight) / 2;
            src.set(0, top, bitmapWidth, top + cropHeight);
        }
    }
}
