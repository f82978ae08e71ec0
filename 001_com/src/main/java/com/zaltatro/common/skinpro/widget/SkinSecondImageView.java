package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * An icon tinted with the skin's secondary text colour. updateSkin tints the current image again,
 * so a caller that changes the image calls it afterwards.
 */
public class SkinSecondImageView extends ImageView implements SkinAware {

    public SkinSecondImageView(Context context) {
        this(context, null);
    }

    public SkinSecondImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    public void updateSkin() {
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        setColorFilter(SkinEngine.getInstance().createTintFilter(color));
    }

    @Override
    public void applySkin() {
        updateSkin();
    }
}
