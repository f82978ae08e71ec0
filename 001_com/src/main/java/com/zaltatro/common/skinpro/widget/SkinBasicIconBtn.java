/*
 * Tints its icon with one of two cached color filters: BASIC_WIDGET normally and COMMON_WIDGET
 * while pressed, selected or focused. applySkin rebuilds both from the engine and applies the one
 * for the current state, and setColorTypes does the same with caller-chosen color types.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBasicIconBtn extends ImageButton implements SkinAware {
    private ColorFilter basicFilter;
    private ColorFilter commonFilter;
    /**
     * When false, state changes keep whatever filter is on; only applySkin and setColorTypes
     * change it.
     */
    private boolean refreshOnDrawableStateChanged = true;

    public SkinBasicIconBtn(Context context) {
        super(context);
    }

    public SkinBasicIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicIconBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadFilters() {
        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        int commonColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        basicFilter = SkinEngine.getInstance().createTintFilter(basicColor);
        commonFilter = SkinEngine.getInstance().createTintFilter(commonColor);
    }

    private void applyFilter() {
        // Before applySkin or setColorTypes both filters are null, so this clears any color
        // filter.
        boolean pressedOrSelected = isPressed() || isSelected() || isFocused();
        ColorFilter filter = pressedOrSelected ? commonFilter : basicFilter;
        setColorFilter(filter);
    }

    public void setRefreshOnDrawableStateChanged(boolean refresh) {
        refreshOnDrawableStateChanged = refresh;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (refreshOnDrawableStateChanged) {
            applyFilter();
        }
    }

    @Override
    public void applySkin() {
        loadFilters();
        applyFilter();
    }

    /**
     * These colors last only until the next applySkin, which resets the filters to BASIC_WIDGET
     * and COMMON_WIDGET.
     */
    public void setColorTypes(SkinColorType basic, SkinColorType common) {
        int basicColor = SkinEngine.getInstance().getColorByType(basic);
        int commonColor = SkinEngine.getInstance().getColorByType(common);
        basicFilter = SkinEngine.getInstance().createTintFilter(basicColor);
        commonFilter = SkinEngine.getInstance().createTintFilter(commonColor);
        applyFilter();
    }
}
