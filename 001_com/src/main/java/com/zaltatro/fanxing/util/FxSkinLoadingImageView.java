package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.LoadingImageView;

/**
 * Loading-image counterpart of FxSkinImageView with the same rule: the skin color is read only in
 * applySkin.
 */
public class FxSkinLoadingImageView extends LoadingImageView implements SkinAware {
    private ColorFilter colorFilter;

    public FxSkinLoadingImageView(Context context) {
        super(context);
    }

    public FxSkinLoadingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FxSkinLoadingImageView(Context context, AttributeSet attributeSet, int i) {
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
     * Reapplies the cached filter after each state change. The filter stays null, and no tint is
     * set, until applySkin has run.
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
