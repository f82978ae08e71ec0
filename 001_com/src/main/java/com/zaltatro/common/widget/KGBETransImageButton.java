package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A KGTransImageButton tinted with the skin's basic widget colour, as SkinBEImageview is;
 * setNeedSkin(false) shows the image in its own colours and keeps later skins off it.
 */
public class KGBETransImageButton extends KGTransImageButton implements SkinAware {

    private boolean needSkin = true;

    public KGBETransImageButton(Context context) {
        super(context);
        applySkin();
    }

    public KGBETransImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    public KGBETransImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySkin();
    }

    public void setNeedSkin(boolean needSkin) {
        this.needSkin = needSkin;
        applySkin();
    }

    @Override
    public void applySkin() {
        if (needSkin) {
            int color = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
            setColorFilter(SkinEngine.createTintFilter(color));
        } else {
            clearColorFilter();
        }
    }
}
