package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A rank badge: without an image it draws its tag (the rank, a number or text) centred on a filled
 * circle of the circle colour (none when that colour is 0); with an image, as a loaded avatar,
 * it shows the image alone.
 */
public class DiscoverySingerLevelImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscoverySingerLevelImageView(Context context) {
        this(context, null);
    }

    public DiscoverySingerLevelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCirclePaint(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setTextStyle(int color, int textSize) {
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (circlePaint.getColor() != 0) {
            canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
        }
        Object tag = getTag();
        if (tag != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(String.valueOf(tag), cx, cy - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }
    }
}
