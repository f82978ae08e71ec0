package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * Tints the image with the skin's COMMON_WIDGET color. The filter is looked up again only in
 * applySkin.
 */
public class FxSkinImageView extends ImageView implements SkinAware {
    private ColorFilter colorFilter;

    public FxSkinImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FxSkinImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    private void updateSkinColor() {
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        this.colorFilter = SkinEngine.createTintFilter(color);
    }

    private void applyColorFilter() {
        setColorFilter(this.colorFilter);
    }

    /**
     * Reapplies the cached filter on every state change. Until the first applySkin the cached
     * filter is null, so no tint is applied.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    @Override
    public void applySkin() {
        updateSkinColor();
        applyColorFilter();
    }
}
