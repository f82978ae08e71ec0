/*
 * Draws a single circular ring in the styled ring color and width, centered horizontally in the
 * view and inset so the full stroke fits. It is also the base for LockScrrenRoundProgressBar,
 * which reads the center, radius, paint and width fields that onDraw fills in.
 */
package com.zaltatro.android.app.lockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;

public class LockScrrenRoundView extends View {
    protected Paint paint = new Paint();
    protected int radius;
    /**
     * Set in onDraw from the current width, so they hold 0 until the first draw.
     */
    protected int center;
    protected float roundWidth;   // 圆环的宽度
    protected int roundColor;     // 圆环的颜色

    public LockScrrenRoundView(Context context) {
        this(context, null);
    }

    public LockScrrenRoundView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LockScrrenRoundView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.RoundProgressBar);// 拿到属性集合(用数组下标获取元素)
        this.roundColor = obtainStyledAttributes.getColor(ResourceIds.Styleable.RoundProgressBar_roundColor, -1);// 拿到颜色属性值
        this.roundWidth = obtainStyledAttributes.getDimension(ResourceIds.Styleable.RoundProgressBar_roundWidth, DisplayUtils.dip2px(context, 1.0f));// 拿到宽度属性值
        obtainStyledAttributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center comes from the width alone and is used for both axes, so the ring is placed
        // for a square view.
        this.center = getWidth() / 2;
        // The stroke straddles the path, so half its width is taken off: width 100 with a ring
        // width of 4 gives center 50 and radius 48, and the stroke reaches 50 from the center.
        this.radius = (int) (((float) this.center) - (this.roundWidth / 2.0f));
        this.paint.setColor(this.roundColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.roundWidth);
        this.paint.setAntiAlias(true);  /// 反锯齿
        canvas.drawCircle((float) this.center, (float) this.center, (float) this.radius, this.paint);
    }


    public int getCricleColor() {
        return this.roundColor;
    }

    /**
     * Read in onDraw, so the new color is used on the next draw.
     */
    public void setCricleColor(int i) {
        this.roundColor = i;
    }


    public float getRoundWidth() {
        return this.roundWidth;
    }

    public void setRoundWidth(float f) {
        this.roundWidth = f;
    }
}
