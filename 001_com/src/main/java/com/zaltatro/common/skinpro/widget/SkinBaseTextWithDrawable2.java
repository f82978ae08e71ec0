/*
 * Skin-aware text view on AbsSkinBaseTextWithDrawable with no background of its own: applySkin
 * sets normalColor to HEADLINE_TEXT, then calls updateColorFilter and applyColorFilter in that
 * order.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

public class SkinBaseTextWithDrawable2 extends AbsSkinBaseTextWithDrawable {
    public SkinBaseTextWithDrawable2(Context context) {
        super(context);
    }

    public SkinBaseTextWithDrawable2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBaseTextWithDrawable2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
        // 根据状态设置透明度
        boolean pressedOrSelected = isPressed() || isSelected() || isFocused();
        // The whole view, text and drawables, fades to 30% opacity while pressed, selected or
        // focused, and returns to full opacity otherwise.
        setAlpha(pressedOrSelected ? 0.3f : 1.0f);
    }

    @Override
    public void applySkin() {
        // normalColor is assigned before updateColorFilter and applyColorFilter run.
        this.normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        updateColorFilter();
        applyColorFilter();
    }
}
