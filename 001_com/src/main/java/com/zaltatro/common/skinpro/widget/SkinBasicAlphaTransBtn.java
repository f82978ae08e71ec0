/*
 * Image button whose pressed alpha is set to 0.5 in both constructors; applySkin does nothing, so
 * setSkinColorType just stores the type in a public field and never tints the icon.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * 单纯透明变浅按钮
 */
public class SkinBasicAlphaTransBtn extends KGTransImageButton implements SkinAware {
    public SkinColorType skinColorType;

    public SkinBasicAlphaTransBtn(Context context) {
        super(context);
        initPressedAlpha();
    }

    public SkinBasicAlphaTransBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPressedAlpha();
    }

    private void initPressedAlpha() {
        this.setPressedAlpha(0.5f);
    }

    public void setSkinColorType(SkinColorType skinColorType) {
        this.skinColorType = skinColorType;
        applySkin();
    }

    @Override
    public void applySkin() {
        // 仅按压时透明度变化，不做着色
    }
}
