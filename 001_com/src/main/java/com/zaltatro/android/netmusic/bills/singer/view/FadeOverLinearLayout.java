package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Fades its content out towards its edges: over the top fade height at the top and over the
 * bottom fade height at the bottom of the total height. The heights are set together and take
 * effect on apply().
 */
public class FadeOverLinearLayout extends LinearLayout {
    private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int topFadeHeight;
    private int bottomFadeHeight;
    private int totalHeight;
    private int appliedTop;
    private int appliedBottom;
    private int appliedTotal;

    public FadeOverLinearLayout(Context context) {
        this(context, null);
    }

    public FadeOverLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public FadeOverLinearLayout setTopFadeHeight(int height) {
        topFadeHeight = height;
        return this;
    }

    public FadeOverLinearLayout setBottomFadeHeight(int height) {
        bottomFadeHeight = height;
        return this;
    }

    public FadeOverLinearLayout setTotalHeight(int height) {
        totalHeight = height;
        return this;
    }

    public void apply() {
        appliedTop = topFadeHeight;
        appliedBottom = bottomFadeHeight;
        appliedTotal = totalHeight;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (appliedTop <= 0 && appliedBottom <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int width = getWidth();
        int bottom = appliedTotal > 0 ? Math.min(appliedTotal, getHeight()) : getHeight();
        int saved = canvas.saveLayer(0, 0, width, getHeight(), null);
        super.dispatchDraw(canvas);
        if (appliedTop > 0) {
            fadePaint.setShader(new LinearGradient(0, 0, 0, appliedTop, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, appliedTop, fadePaint);
        }
        if (appliedBottom > 0) {
            fadePaint.setShader(new LinearGradient(0, bottom - appliedBottom, 0, bottom, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, bottom - appliedBottom, width, bottom, fadePaint);
        }
        canvas.restoreToCount(saved);
    }
}
