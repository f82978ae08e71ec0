package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The small badge drawn over gif thumbnails in the image pickers: a 23x13dp translucent black
 * rounded box with optional centred white text (empty by default).
 */
public class CountBadgeDrawable extends Drawable {

    private final int width;
    private final int height;
    private final float cornerRadius;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private String text = "";

    public CountBadgeDrawable(Context context) {
        width = DisplayUtils.dp2px(context, 23);
        height = DisplayUtils.dp2px(context, 13);
        cornerRadius = DisplayUtils.dp2px(context, 2);

        boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        boxPaint.setColor(0x99000000);
        boxPaint.setStrokeWidth(DisplayUtils.dp2px(context, 2));

        textPaint.setColor(0xCCFFFFFF);
        textPaint.setTextSize(DisplayUtils.sp2px(context, 9));
        textPaint.setTextAlign(Paint.Align.CENTER);

        setBounds(0, 0, width, height);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        box.set(bounds);
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, boxPaint);
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = box.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, box.centerX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        boxPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        boxPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
