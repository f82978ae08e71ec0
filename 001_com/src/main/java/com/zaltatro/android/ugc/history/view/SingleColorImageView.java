package com.zaltatro.android.ugc.history.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * An icon drawn in one colour, the skin's widget colour, whatever picture it is given.
 */
public class SingleColorImageView extends ImageView implements SkinAware {

    public SingleColorImageView(Context context) {
        this(context, null);
    }

    public SingleColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    @Override
    public void applySkin() {
        setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_IN);
    }
}
