package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * Image button tinted with the skin's common-widget color. The constructors apply no tint, so the
 * image stays unfiltered until applySkin runs.
 */
public class SkinCommonIconBtn extends ImageButton implements SkinAware {
	private ColorFilter colorFilter;

	public SkinCommonIconBtn(Context context) {
		super(context);
	}

	public SkinCommonIconBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinCommonIconBtn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void updateColorFilter(){
		int filterColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		colorFilter = SkinEngine.getInstance().createTintFilter(filterColor);
	}
	
	@Override
	public void applySkin() {
		updateColorFilter();
		setColorFilter(colorFilter);
	}
	
}
