package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;

/**
 * A round avatar that can carry a label (a badge or pendant) at its lower right corner and a white
 * ring around its edge.
 */
public class KGCircularImageViewWithLabel extends KGCommonCircularImageView {

    private Drawable labelDrawable;
    private boolean isShowLabel = true;
    /** Pixels the label moves from the corner towards the centre. */
    private int labelInset = 0;
    private boolean isShowCircle = false;
    private int ringWidth;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KGCircularImageViewWithLabel(Context context) {
        this(context, null);
    }

    public KGCircularImageViewWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFFFFFF);
    }

    public void setIsShowLabel(boolean show) {
        this.isShowLabel = show;
        invalidate();
    }

    /** Null removes the label. */
    public void setLabelDrawable(Drawable drawable) {
        this.labelDrawable = drawable;
        invalidate();
    }

    public void setLabelToCenterALittle(int inset) {
        this.labelInset = inset;
        invalidate();
    }

    public void setRingWidth(int width) {
        this.ringWidth = width;
        invalidate();
    }

    public void setmIsShowCircle(boolean show) {
        this.isShowCircle = show;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);
        if (isShowCircle && ringWidth > 0) {
            ringPaint.setStrokeWidth(ringWidth);
            canvas.drawCircle(width / 2f, height / 2f, (size - ringWidth) / 2f, ringPaint);
        }
        if (isShowLabel && labelDrawable != null) {
            // The label takes a third of the avatar, at its lower right corner.
            int labelSize = size / 3;
            int right = width - labelInset;
            int bottom = height - labelInset;
            labelDrawable.setBounds(right - labelSize, bottom - labelSize, right, bottom);
            labelDrawable.draw(canvas);
        }
    }
}
