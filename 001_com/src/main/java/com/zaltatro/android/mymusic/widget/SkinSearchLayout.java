/*
 * Relative layout whose background is a rounded rectangle tinted from the skin, rebuilt on each
 * applySkin call.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinSearchLayout extends RelativeLayout implements SkinAware {

	public SkinSearchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkinSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinSearchLayout(Context context) {
		super(context);
	}

	@Override
	public void applySkin() {
		GradientDrawable normalDrawable = new GradientDrawable();
		// 4dp corners, filled with the skin's basic widget colour at 8% alpha, so the box shows as
		// a faint tint of that colour over whatever lies behind it.
		normalDrawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 4));
		normalDrawable.setColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), 0.08f));
		
		// Each call replaces the old drawable with a new one, so repeated calls do not stack.
		setBackgroundDrawable(normalDrawable);
		
	}

}
