/*
 * Draws a rounded image and then a faint 1 px stroke around its bounds with the same corner radius
 * as the image clipping.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.viper.R;

public class FlowRoundBorderImageView extends RoundedImageView {

    private Paint borderPaint;
    private int borderRadius;

    public FlowRoundBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBorder();
    }

    public FlowRoundBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBorder();
    }

    private void initBorder() {
        // One radius from the dimension resource drives both the image corners and the border, so
        // the two outlines match.
        borderRadius = DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.hw_6px_height);
        setCornerRadius(borderRadius);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // 0x15 alpha on black gives a very light border that works over most images.
        borderPaint.setColor(0x15000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, borderPaint);
    }
}
