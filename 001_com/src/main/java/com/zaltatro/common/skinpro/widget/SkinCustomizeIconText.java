/*
 * A text view with drawables whose tint comes from a layout attribute instead of the skin palette.
 * The constructor reads that color into the inherited normalColor, then rebuilds and applies the
 * color filter, and applySkin repeats those two steps. Any of pressed, selected or focused dims
 * the whole view.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;
import com.zaltatro.common.utils.DebugLog;

public class SkinCustomizeIconText extends AbsSkinBaseTextWithDrawable {
    public SkinCustomizeIconText(Context context) {
        this(context, null);
    }

    public SkinCustomizeIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCustomizeIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SkinCustomizeIconText, defStyle, 0);
        // A missing attribute gives 0, which is then used as the tint color as is.
        normalColor = array.getColor(ResourceIds.Styleable.SkinCustomizeIconText_customize_color, 0);
        if (DebugLog.isDebug)
            DebugLog.d("skinTag", "normalColor:" + normalColor);
        array.recycle();
        // The filter is built and applied once at construction, in the same order applySkin uses
        // later.
        updateColorFilter();
        applyColorFilter();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any one of pressed, selected or focused gives alpha 0.3; only when all three are false
        // is the view fully opaque.
        final float alpha = isPressed() || isSelected() || isFocused() ? 0.3f : 1f;
        setAlpha(alpha);
    }

    @Override
    public void applySkin() {
        updateColorFilter();
        applyColorFilter();
    }


}
