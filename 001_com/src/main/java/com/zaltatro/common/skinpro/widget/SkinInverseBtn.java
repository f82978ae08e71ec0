/*
 * A text button whose compound drawables are tinted with the skin's widget color normally and
 * white when pressed, selected or focused. applySkin builds both filters and applies them, and
 * every drawable-state change reapplies the matching one. The text color is left to the layout.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinInverseBtn extends TextView implements SkinAware {

	private ColorFilter normalColorFilter;
	private ColorFilter pressedColorFilter;

	public SkinInverseBtn(Context context) {
		super(context);
	}

	public SkinInverseBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinInverseBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initColorFilters() {
		// The filter color comes from the COMMON_WIDGET skin type, even though the local variable
		// is named headlineColor.
		final int headlineColor = SkinEngine.getInstance().getColorByType(
				SkinColorType.COMMON_WIDGET);
		normalColorFilter = SkinEngine.getInstance().createTintFilter(
				headlineColor);
		pressedColorFilter = SkinEngine.getInstance().createTintFilter(
				Color.WHITE);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilters();
	}

	private void applyColorFilters() {
		final Drawable[] drawables = getCompoundDrawables();
		// getCompoundDrawables hands back a four-slot array; empty slots are skipped below.
		if (drawables == null) {
			return;
		}
		for (Drawable drawable : drawables) {
			if (drawable != null) {
				// mutate keeps the tint local to this view's drawables instead of their shared
				// state.
				drawable.mutate().setColorFilter(
						(isPressed() || isSelected() || isFocused()) ? pressedColorFilter
								: normalColorFilter);
			}
		}
	}

	@Override
	public void applySkin() {
		initColorFilters();
		applyColorFilters();
	}
}
