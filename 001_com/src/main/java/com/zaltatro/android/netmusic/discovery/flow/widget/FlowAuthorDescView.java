/*
 * Draws a FlowDashView row in the skin's secondary text colour at alpha 229 of 255, and reruns the
 * layout and ellipsizing of the texts whenever the view's size or texts change, so the first text
 * is cut to the real width.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class FlowAuthorDescView extends FlowDashView implements SkinAware {

    public FlowAuthorDescView(Context context) {
        super(context);
        init();
    }

    public FlowAuthorDescView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowAuthorDescView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        // Alpha is set after the colour because Paint.setColor replaces the alpha with the
        // colour's own.
        paint.setAlpha(229);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item positions need a real width, so before the first layout they wait for this
        // callback.
        if (w > 0)
            measureWidth(w);
    }

    @Override
    public FlowDashView setTexts(String... texts) {
        super.setTexts(texts);
        // When the view is already laid out its size may not change, so the texts are measured
        // again here directly.
        int w = getWidth();
        if (w > 0)
            measureWidth(w);
        invalidate();
        return this;
    }

    @Override
    public void applySkin() {
        if (paint != null) {
            paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            paint.setAlpha(229);
            invalidate();
        }
    }
}
