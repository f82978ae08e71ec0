/*
 * Tints an ImageView's image with skin colors that follow its view state: the basic widget color
 * normally, and the common widget color while pressed, selected or focused. loadColorFilters
 * builds both filters from the skin engine, and updateColorFilter swaps them on every drawable
 * state change and after every applySkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBasicIconImgView extends ImageView implements SkinAware {

    private ColorFilter basicFilter;
    private ColorFilter commonFilter;

    public SkinBasicIconImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loads the filters during construction so the first draw is already tinted; without this
        // call both filter fields stay null.
        applySkin();
    }

    public SkinBasicIconImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySkin();
    }

    private void loadColorFilters() {
        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        int commonColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        basicFilter = SkinEngine.createTintFilter(basicColor);
        commonFilter = SkinEngine.createTintFilter(commonColor);
    }

    public void updateColorFilter() {
        if (isPressed() || isSelected() || isFocused()) {
            setColorFilter(commonFilter);
        } else {
            setColorFilter(basicFilter);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    @Override
    public void applySkin() {
        loadColorFilters();
        updateColorFilter();
    }

}
