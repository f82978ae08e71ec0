/*
 * Image view tinted with the skin's common widget color that turns its image white while pressed,
 * selected or focused. applySkin builds the filters, and each drawable state change switches
 * between them. The constructors build none, so the image stays untinted until applySkin is
 * called.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinCCToWhiteImageview extends ImageView implements SkinAware {

    private ColorFilter basicFilter;
    private ColorFilter whiteFilter;

    public SkinCCToWhiteImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCCToWhiteImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadColorFilters() {
        int commonColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        basicFilter = SkinEngine.createTintFilter(commonColor);
        // White is fixed, so only the normal-state filter follows the skin.
        whiteFilter = SkinEngine.createTintFilter(Color.WHITE);
    }

    /**
     * While both filters are still null before applySkin, this clears any filter.
     */
    private void updateColorFilter() {
        if (isPressed() || isSelected() || isFocused()) {
            setColorFilter(whiteFilter);
        } else {
            setColorFilter(basicFilter);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    @Override
    public void applySkin() {
        loadColorFilters();
        updateColorFilter();
    }
}
