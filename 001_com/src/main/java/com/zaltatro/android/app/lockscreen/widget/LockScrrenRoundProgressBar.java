/*
 * Draws a progress arc over the ring from LockScrrenRoundView, starting at twelve o'clock and
 * sweeping clockwise in proportion to progress over max. Max and the arc color come from the
 * RoundProgressBar styled attributes, with max defaulting to 1000. setProgress clamps into 0..max
 * and requests a redraw from any thread via postInvalidate. onDraw relies on super.onDraw running
 * first, because that call computes the center and radius fields the arc uses.
 */
package com.zaltatro.android.app.lockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;

public class LockScrrenRoundProgressBar extends LockScrrenRoundView {
    private RectF arcBounds = new RectF();
    SweepGradient sweepGradient = null;
    private int progressColor;
    private long max;
    private long progress;

    public LockScrrenRoundProgressBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public LockScrrenRoundProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LockScrrenRoundProgressBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.RoundProgressBar);// 拿到属性集合(用数组下标获取元素)
        this.progressColor = obtainStyledAttributes.getColor(ResourceIds.Styleable.RoundProgressBar_roundProgressColor, -16776961);
        this.max = (long) obtainStyledAttributes.getInteger(ResourceIds.Styleable.RoundProgressBar_max, 1000);
        obtainStyledAttributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipping when max is 0 avoids dividing by zero, and when progress is 0 there is no arc
        // to draw.
        if (this.progress != 0 && this.max != 0) {
            this.paint.setStrokeWidth(this.roundWidth);
            this.paint.setColor(this.progressColor);
            this.arcBounds.set(((float) this.center) - ((float) this.radius), ((float) this.center) - ((float) this.radius), ((float) this.center) + ((float) this.radius), ((float) this.center) + ((float) this.radius));
            this.paint.setStyle(Paint.Style.STROKE);
            // Integer math: progress 250 with max 1000 gives 250*360/1000 = 90 degrees, a quarter
            // ring.
            canvas.drawArc(this.arcBounds, -90.0f, (float) (this.progress * 360L / this.max), false, this.paint);
        }
    }

    public synchronized long getMax() {
        return this.max;
    }

    /**
     * Negative values are ignored, so the old max is kept.
     */
    public synchronized void setMax(long j) {
        if (j >= 0) {
            this.max = j;
        }
    }

    public synchronized long getProgress() {
        return this.progress;
    }

    /**
     * Out-of-range values are clamped: -5 becomes 0, and 1500 with max 1000 becomes 1000.
     */
    public synchronized void setProgress(long j) {
        if (j < 0) {
            j = 0;
        }
        if (j > this.max) {
            j = this.max;
        }
        if (j <= this.max) {
            this.progress = j;
            postInvalidate();
        }
    }

    public int getCricleProgressColor() {
        return this.progressColor;
    }

    public void setCricleProgressColor(int i) {
        this.progressColor = i;
    }

    /**
     * Max is zeroed first so that progress clamps to 0, and onDraw then draws only the base ring.
     */
    public void resetProgress() {
        setMax(0);
        setProgress(0);
    }
}
