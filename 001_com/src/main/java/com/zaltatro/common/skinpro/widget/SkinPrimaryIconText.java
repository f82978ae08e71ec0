/*
 * A text view whose compound drawables are tinted with the skin's primary text color normally and
 * its headline color when pressed, selected or focused. applySkin rebuilds both filters from the
 * current skin, and each drawable-state change reapplies the filter that matches the state. The
 * text color is not touched.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * icon + text 图标颜色控制类 普通态为主文字颜色 点击态为标题颜色
 *
 * 
 */
public class SkinPrimaryIconText extends TextView implements SkinAware {

    /**
     * Both filters stay null until applySkin, so state changes before then pass null and clear any
     * tint.
     */
    private ColorFilter normalColorFilter;
    private ColorFilter pressedColorFilter;
    private Drawable[] compoundDrawables;

    public SkinPrimaryIconText(final Context context) {
        super(context);
    }

    public SkinPrimaryIconText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinPrimaryIconText(final Context context, final AttributeSet attrs,
                               final int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initColorFilters() {
        final int normalColor = SkinEngine.getInstance().getColorByType(
                SkinColorType.PRIMARY_TEXT);
        final int pressedColor = SkinEngine.getInstance().getColorByType(
                SkinColorType.HEADLINE_TEXT);
        normalColorFilter = SkinEngine.getInstance().createTintFilter(normalColor);
        pressedColorFilter = SkinEngine.getInstance().createTintFilter(pressedColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilters();
    }

    private void applyColorFilters() {
        // The drawables are re-read each time, so ones set after applySkin still get the state
        // tint.
        compoundDrawables = getCompoundDrawables();
        for (final Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                // mutate keeps the filter on this view's copy rather than on state shared with
                // other views.
                drawable.mutate().setColorFilter((
                        isPressed() || isSelected() || isFocused()) ? pressedColorFilter
                        : normalColorFilter);
            }
        }
    }

    @Override
    public void applySkin() {
        initColorFilters();
        applyColorFilters();
    }
}
