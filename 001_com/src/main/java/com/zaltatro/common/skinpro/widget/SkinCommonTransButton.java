/*
 * Button whose background drawable is tinted with the skin's common-widget color each time
 * applySkin runs. updateColorFilter captures the current background and builds the filter, and
 * applyColorFilter then mutates and tints it, so the two must run in that order.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGTransButton;

public class SkinCommonTransButton extends KGTransButton implements SkinAware {

	private ColorFilter colorFilter;
	private Drawable background;

	public SkinCommonTransButton(Context context) {
		super(context);
	}

	public SkinCommonTransButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinCommonTransButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void updateColorFilter() {
		background = getBackground();
		int filterColor = SkinEngine.getInstance().getColorByType(
				SkinColorType.COMMON_WIDGET);
		colorFilter = SkinEngine.getInstance().createTintFilter(filterColor);
	}

	private void applyColorFilter() {
		// A view without a background is left untouched.
		if (background == null) {
			return;
		}
		// mutate() gives this view its own drawable state, so the filter does not spread to other
		// views sharing the same background resource.
		background = background.mutate();
		background.setColorFilter(colorFilter);
	}

	@Override
	public void applySkin() {
		updateColorFilter();
		applyColorFilter();
	}

}
