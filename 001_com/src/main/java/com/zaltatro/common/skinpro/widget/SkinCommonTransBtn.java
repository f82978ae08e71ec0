/*
 * Transparent-style button whose applySkin reads the skin's common-widget color and passes that
 * raw color, not a prebuilt filter, to the inherited setColorFilter(int) overload. How that color
 * is then applied is left to the base class.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * The tint happens only in applySkin, not at construction.
 */
public class SkinCommonTransBtn extends SkinBasicTransBtn {

    public SkinCommonTransBtn(Context context) {
        super(context);
    }

    public SkinCommonTransBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkinCommonTransBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applySkin() {
        int colorType = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        setColorFilter(colorType);
    }
}
