/*
 * Title bar button that filters its image with the skin's TITLE color on each applySkin call;
 * construction applies no color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * 标题栏按钮
 */
public class SkinBasicTitleBtn extends KGTransImageButton implements SkinAware {

    public SkinBasicTitleBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinBasicTitleBtn(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public void applySkin() {
    	// Fetched fresh on every call so that the current skin is used.
    	int color = SkinEngine.getInstance().getColorByType(SkinColorType.TITLE);
        setColorFilter(color);
    }
   
}
