/*
 * A LinearLayout that follows skin changes: applySkin sets the paint to the skin's secondary text
 * color when a paint exists, and always calls invalidate so the view redraws under the current
 * skin.
 */
package com.zaltatro.android.ugc.wusing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class UploaderSignLayout extends LinearLayout implements SkinAware {

    private Paint paint = null;

    public UploaderSignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploaderSignLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void applySkin() {
        if (paint != null) {
            paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }
        invalidate();
    }
}
