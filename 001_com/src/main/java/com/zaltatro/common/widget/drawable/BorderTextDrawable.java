package com.zaltatro.common.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A short text in a rounded border, centred in the drawable's bounds (less the left padding on
 * each side). Its intrinsic size is its bounds, so it can stand in a text line as an inline tag.
 */
public class BorderTextDrawable extends Drawable {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();
    private String text = "";
    private int leftPadding;

    public BorderTextDrawable() {
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        invalidateSelf();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidateSelf();
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
        invalidateSelf();
    }

    public void setStrokeStyle(Paint.Style style) {
        borderPaint.setStyle(style);
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = borderPaint.getStrokeWidth() / 2f;
        borderRect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        float radius = borderRect.height() / 2f;
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float centerX = (bounds.left + leftPadding + bounds.right - leftPadding) / 2f;
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, centerX, baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
