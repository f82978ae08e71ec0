/*
 * Draws an outlined, transparent rounded-rectangle background whose stroke uses the skin's
 * BASIC_WIDGET color at 40% opacity, building it in the constructor and again on every applySkin
 * after the parent class's skin update.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinBECornerTextView extends SkinBasicTransText implements SkinAware {
    public SkinBECornerTextView(Context context) {
        this(context, null);
    }

    public SkinBECornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBECornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so every instance gets the background at creation.
        applyCornerBackground();
    }

    private void applyCornerBackground() {
        int strokeWidth = DisplayUtils.dpToPx(getContext(), 0.5f);
        int cornerRadius = DisplayUtils.dpToPx(getContext(), 3f);

        // A new drawable is made each time, so the outline picks up the current skin color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT); // 填充色为透明
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET));
        drawable.setAlpha(102); // 0.4透明度，255 * 0.4 = 102
        setBackgroundDrawable(drawable);
    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyCornerBackground();
    }
}
