/*
 * Tints its image with the BASIC_WIDGET color normally and white while pressed, selected or
 * focused, choosing between two cached filters on each drawable state change. The filters are
 * built only in applySkin; until then both are null and applyFilter clears any color filter.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBEToWhiteImageview extends ImageView implements SkinAware {
    private ColorFilter basicFilter;
    private ColorFilter whiteFilter;

    /**
     * Only constructors taking an AttributeSet exist.
     */
    public SkinBEToWhiteImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBEToWhiteImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadFilters() {
        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        basicFilter = SkinEngine.getInstance().createTintFilter(basicColor);
        whiteFilter = SkinEngine.getInstance().createTintFilter(Color.WHITE);
    }

    private void applyFilter() {
        boolean pressedOrSelected = isPressed() || isSelected() || isFocused();
        ColorFilter filter = pressedOrSelected ? whiteFilter : basicFilter;
        setColorFilter(filter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyFilter();
    }

    @Override
    public void applySkin() {
        // Filters are rebuilt before applying so a skin switch takes effect at once.
        loadFilters();
        applyFilter();
    }
}
