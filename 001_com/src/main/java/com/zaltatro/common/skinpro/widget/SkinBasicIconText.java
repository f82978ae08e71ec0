/*
 * Tints the compound drawables of a TextView according to view state, using either skin colors
 * from the engine or a color the caller sets. applySkin captures the current compound drawables
 * and builds the two skin filters. applyFilters then mutates each drawable and sets its filter,
 * and it runs again on every drawable state change. No constructor calls applySkin, so
 * applyFilters returns early and nothing is tinted until applySkin is called.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;

public class SkinBasicIconText extends TextView implements SkinAware {

    private ColorFilter basicFilter;
    private ColorFilter commonFilter;

    /**
     * Snapshot of getCompoundDrawables taken in loadColorFilters; drawables set after that are not
     * tinted until applySkin runs again.
     */
    private Drawable[] compoundDrawables;
    private boolean customTint;
    private int tintColor;
    private float tintAlpha;

    public SkinBasicIconText(Context context) {
        super(context);
    }

    public SkinBasicIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadColorFilters() {
        compoundDrawables = getCompoundDrawables();

        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        int commonColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        basicFilter = SkinEngine.createTintFilter(basicColor);
        commonFilter = SkinEngine.createTintFilter(commonColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyFilters();
    }

    private void applyFilters() {
        if (compoundDrawables == null) {
            return;
        }

        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                // mutate gives this drawable its own state, so the color filter does not spread to
                // other users of the same drawable resource.
                Drawable d = drawable.mutate();

                if (customTint) {
                    if (isPressed() || isSelected() || isFocused()) {
                        d.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        // Idle state with a custom tint: ColorUtils.multiplyAlpha scales the
                        // color's alpha by tintAlpha, while the pressed, selected or focused
                        // states use the full color.
                        d.setColorFilter(ColorUtils.multiplyAlpha(tintColor, tintAlpha), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    if (isPressed() || isSelected() || isFocused()) {
                        d.setColorFilter(commonFilter);
                    } else {
                        d.setColorFilter(basicFilter);
                    }
                }
            }
        }
    }

    @Override
    public void applySkin() {
        loadColorFilters();
        applyFilters();
    }

    /**
     * 设置指定透明度的颜色
     */
    public void setTintColor(int tintColor, float tintAlpha) {
        // Once set, customTint stays true, so later applySkin calls rebuild the skin filters but
        // applyFilters keeps using this color.
        this.tintColor = tintColor;
        this.tintAlpha = tintAlpha;
        this.customTint = true;
        applyFilters();
    }
}
