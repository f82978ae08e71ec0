package com.zaltatro.common.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A rounded box with a line of text in it: the box is filled in the solid colour and outlined in
 * the stroke colour and width, drawn in the paint style; the text is drawn in its size and colour,
 * aligned by setTextAlign (0 left, 1 centre, 2 right, in Paint.Align's order).
 */
public class RoundTextDrawable extends Drawable {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float cornerRadius;
    private String text = "";
    private int solidColor, strokeColor, textColor, alpha = 255;

    public RoundTextDrawable() {
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidateSelf();
    }

    public void setTextAlign(int align) {
        textPaint.setTextAlign(Paint.Align.values()[align]);
        invalidateSelf();
    }

    public void setSolidColor(int color) {
        solidColor = color;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setPaintStyle(Paint.Style style) {
        strokePaint.setStyle(style);
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        setColor(solidPaint, solidColor);
        setColor(strokePaint, strokeColor);
        setColor(textPaint, textColor);
        box.set(getBounds());
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, solidPaint);
        if (strokePaint.getStrokeWidth() > 0) {
            float half = strokePaint.getStrokeWidth() / 2f;
            box.inset(half, half);
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, strokePaint);
            box.set(getBounds());
        }
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float x = textPaint.getTextAlign() == Paint.Align.LEFT ? box.left
                    : textPaint.getTextAlign() == Paint.Align.RIGHT ? box.right : box.centerX();
            canvas.drawText(text, x, box.centerY() - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    /** The colour with its alpha scaled by the drawable's alpha. */
    private void setColor(Paint paint, int color) {
        paint.setColor(color);
        paint.setAlpha((color >>> 24) * alpha / 255);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        solidPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
