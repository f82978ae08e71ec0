package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A text in the skin's primary text colour, or in the colour set through setDftTextColor, which
 * it keeps across skin changes.
 */
public class SkinColorTextView extends TextView implements SkinAware {

    private boolean hasDftColor;
    private int dftColor;

    public SkinColorTextView(Context context) {
        this(context, null);
    }

    public SkinColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    public void setDftTextColor(int color) {
        this.dftColor = color;
        this.hasDftColor = true;
        applySkin();
    }

    @Override
    public void applySkin() {
        setTextColor(hasDftColor ? dftColor : SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }
}
