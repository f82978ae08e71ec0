package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A text in the colour of its normal skin type that turns white while pressed (its row then shows
 * the pressed background).
 */
public class PressedWhiteTextView extends TextView implements SkinAware {
    private SkinColorType normalColorType = SkinColorType.PRIMARY_TEXT;

    public PressedWhiteTextView(Context context) {
        this(context, null);
    }

    public PressedWhiteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    public void setNormalColorType(SkinColorType type) {
        normalColorType = type;
        applySkin();
    }

    @Override
    public void applySkin() {
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.WHITE, SkinEngine.getInstance().getColorByType(normalColorType)}));
    }
}
