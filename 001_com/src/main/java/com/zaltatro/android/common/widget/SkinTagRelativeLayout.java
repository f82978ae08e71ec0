package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A tag cell of a tag grid: a RelativeLayout that draws one-pixel lines in the skin's line colour
 * on the sides setBorders picks, so that neighbouring cells share their lines.
 */
public class SkinTagRelativeLayout extends RelativeLayout implements SkinAware {
    private final Paint linePaint = new Paint();
    private boolean left, top, right, bottom;

    public SkinTagRelativeLayout(Context context) {
        this(context, null);
    }

    public SkinTagRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinTagRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        linePaint.setStrokeWidth(1);
        applySkin();
    }

    public void setBorders(boolean left, boolean top, boolean right, boolean bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidate();
    }

    @Override
    public void applySkin() {
        linePaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float w = getWidth() - 0.5f;
        float h = getHeight() - 0.5f;
        if (left) {
            canvas.drawLine(0.5f, 0, 0.5f, h, linePaint);
        }
        if (top) {
            canvas.drawLine(0, 0.5f, w, 0.5f, linePaint);
        }
        if (right) {
            canvas.drawLine(w, 0, w, h, linePaint);
        }
        if (bottom) {
            canvas.drawLine(0, h, w, h, linePaint);
        }
    }
}
