package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A small user tag in a comment's user line: its text inside a rounded border, both in the tag's
 * colour. Each setter's last argument tells whether to redraw at once; the caller passes false
 * while it is still setting the tag up.
 */
public class TagTextView extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();
    private float radius;
    private String tagText = "";

    public TagTextView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRadiusAndColor(float radius, int color, boolean refresh) {
        this.radius = radius;
        borderPaint.setColor(color);
        update(refresh);
    }

    public void setBorderWidth(float width, boolean refresh) {
        borderPaint.setStrokeWidth(width);
        update(refresh);
    }

    public void setTagText(String text, boolean refresh) {
        this.tagText = text == null ? "" : text;
        update(refresh);
    }

    /** In pixels. */
    public void setTagTextSize(float size, boolean refresh) {
        textPaint.setTextSize(size);
        update(refresh);
    }

    public void setTagColor(int color, boolean refresh) {
        textPaint.setColor(color);
        update(refresh);
    }

    private void update(boolean refresh) {
        if (refresh) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(textPaint.measureText(tagText) + borderPaint.getStrokeWidth() * 2)
                + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + borderPaint.getStrokeWidth() * 2)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = borderPaint.getStrokeWidth() / 2;
        borderRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(tagText, getWidth() / 2f, baseline, textPaint);
    }
}
