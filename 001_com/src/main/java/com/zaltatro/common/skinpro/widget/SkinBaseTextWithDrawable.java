/*
 * Skin-aware text view built on AbsSkinBaseTextWithDrawable: applySkin sets normalColor to the
 * HEADLINE_TEXT color, then runs updateColorFilter, which here also sets a rounded background of
 * the COMMON_WIDGET color at 14% alpha, then applyColorFilter. Each drawable state change
 * reapplies the filter and fades the whole view to 30% opacity while pressed, selected or focused.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

public class SkinBaseTextWithDrawable extends AbsSkinBaseTextWithDrawable {
    public SkinBaseTextWithDrawable(Context context) {
        super(context);
    }

    public SkinBaseTextWithDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBaseTextWithDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
        // 根据状态设置透明度
        boolean pressedOrSelected = isPressed() || isSelected() || isFocused();
        setAlpha(pressedOrSelected ? 0.3f : 1.0f);
    }

    @Override
    protected void updateColorFilter() {
        super.updateColorFilter();
        // 0.14 × 255 = 35.7, so the background color carries alpha 35 of 255.
        int alphaCommonColor = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.14f);
        // 创建半透明的圆角背景
        GradientDrawable drawableBg = new GradientDrawable();
        drawableBg.setShape(GradientDrawable.RECTANGLE);
        // The radius is 8 pixels, not converted from dp, so it looks smaller on denser screens.
        drawableBg.setCornerRadius( 8);
        drawableBg.setColor(alphaCommonColor);
        setBackgroundDrawable(drawableBg);
    }

    @Override
    public void applySkin() {
        this.normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        updateColorFilter();
        applyColorFilter();
    }
}
