package com.zaltatro.fanxing.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * An icon tinted with the skin's secondary text colour, until a page that draws its own colours
 * turns the tint off with setSkinable(false).
 */
public class SkinImageViewST extends ImageView implements SkinAware {

    private boolean skinable = true;

    public SkinImageViewST(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    public void setSkinable(boolean skinable) {
        this.skinable = skinable;
        if (skinable) {
            applySkin();
        } else {
            clearColorFilter();
        }
    }

    @Override
    public void applySkin() {
        if (skinable) {
            setColorFilter(SkinEngine.createTintFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
        }
    }
}
