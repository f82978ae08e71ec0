/*
 * Image view tinted from the skin's common-widget color: applySkin reads that color from
 * SkinEngine, turns it into a tint filter and sets it on the image. No constructor tints, so the
 * image stays unfiltered until applySkin is called.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 
 * 换肤普通ImageView控件 所有的设置来自 换肤设置-字体色调-普通控件
 * 
 */
public class SkinCommonImageView extends ImageView implements SkinAware {
	/**
	 * Rebuilt on every applySkin and only held between building the filter and setting it on the
	 * view.
	 */
	private ColorFilter colorFilter;

	public SkinCommonImageView(Context context) {
		super(context);
	}

	public SkinCommonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinCommonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void updateColorFilter() {
		int filterColor = SkinEngine.getInstance().getColorByType(
				SkinColorType.COMMON_WIDGET);
		colorFilter = SkinEngine.getInstance().createTintFilter(filterColor);
	}

	@Override
	public void applySkin() {
		updateColorFilter();
		setColorFilter(colorFilter);
	}

}
