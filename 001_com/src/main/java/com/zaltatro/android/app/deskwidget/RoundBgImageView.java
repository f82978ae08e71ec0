/*
 * Draws a color swatch: a filled circle, a second-color segment over its lower part and, when
 * picked, a thin white ring. setColors and setPick store state and invalidate the view. onDraw
 * paints all of it beneath the view's own image content.
 */
package com.zaltatro.android.app.deskwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DisplayUtils;

public class RoundBgImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colors start fully transparent, so only the image shows until setColors is called.
     */
    private int fillColor = 0x00000000;
    private int arcColor = 0x00000000;
    private RectF arcRect = new RectF();
    private boolean picked = false;
    private int strokeWidth = 0;

    public RoundBgImageView(Context context) {
        this(context, null);
    }

    public RoundBgImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RoundBgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        strokeWidth = DisplayUtils.dip2px(getContext(), 1.0F);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColors(int fillColor, int arcColor) {
        this.fillColor = fillColor;
        this.arcColor = arcColor;
        invalidate();
    }

    public void setPick(boolean pick) {
        this.picked = pick;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Style is reset to FILL on each pass because the picked ring below leaves the paint in
        // STROKE mode.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // The radius is half the width, so the circle fits a square view.
        canvas.drawCircle(getWidth()/2f,getHeight()/2f,getWidth()/2f,paint);
        arcRect.left = 0;
        arcRect.right = getWidth();
        arcRect.top = 0;
        arcRect.bottom = getHeight();
        paint.setColor(arcColor);
        // Angles run clockwise from 3 o'clock, so 10 to 170 degrees covers the bottom. With FILL
        // and no center, this paints the segment cut off by the chord.
        canvas.drawArc(arcRect,10,160,false,paint);
        if (picked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(0xFFFFFFFF);
            // The radius is shrunk by half the stroke so the ring stays inside the view. With
            // width 99 and stroke 3, radius 48 puts the outer edge at 49.5, exactly half the
            // width.
            canvas.drawCircle(getWidth()/2f,getHeight()/2f,(getWidth()-strokeWidth)/2f,paint);
        }
        // Drawn last so that any drawable set on the ImageView sits on top of the circle.
        super.onDraw(canvas);
    }
}
