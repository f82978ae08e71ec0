/*
 * Transparent-background button that filters its image with the skin's BASIC_WIDGET color whenever
 * applySkin is called; none of the three constructors applies a color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * 背景透明按钮
 */
public class SkinBasicTransBtn extends KGTransImageButton implements SkinAware {

    public SkinBasicTransBtn(Context context) {
        super(context);
    }

    public SkinBasicTransBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicTransBtn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
    public void applySkin() {
    	// This is the same color type as the idle state of the basic icon widgets, so these
    	// buttons match them under any skin.
    	int color = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        setColorFilter(color);
    }
}
