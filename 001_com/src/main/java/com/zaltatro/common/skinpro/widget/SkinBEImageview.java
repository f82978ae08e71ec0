/*
 * Tints its image with the skin's BASIC_WIDGET color through an engine-made color filter, set in
 * each constructor and refreshed by applySkin; pressed or selected states do not change the tint.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBEImageview extends ImageView implements SkinAware {
    private ColorFilter colorFilter;
    public SkinBEImageview(Context context) {
        super(context);
        applyTint();
    }

    public SkinBEImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public SkinBEImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    private void applyTint() {
        // The color is re-read from the engine each time, so applySkin follows the active skin.
        int color= SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        colorFilter= SkinEngine.getInstance().createTintFilter(color);
        setColorFilter(colorFilter);
    }

    @Override
    public void applySkin() {
        applyTint();
    }
}
