/*
 * An image view that tints its single image drawable with the skin's widget color normally and
 * white when pressed, selected or focused. Both filters are built only in applySkin, and each
 * drawable-state change picks between them.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinInverseImageView extends ImageView implements SkinAware {

	private ColorFilter normalColorFilter;
	private ColorFilter pressedColorFilter;

	public SkinInverseImageView(Context context) {
		super(context);
	}

	public SkinInverseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinInverseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initColorFilters() {
		// The tint comes from COMMON_WIDGET even though the local variable is named headlineColor.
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
		applyColorFilter();
	}

	private void applyColorFilter() {
		final Drawable drawable = getDrawable();
		// With no image set, nothing is tinted; an image set later is tinted on the next state
		// change or applySkin.
		if (drawable == null) {
			return;
		}
		// mutate keeps the filter from reaching other views that share this drawable's state.
		drawable.mutate().setColorFilter(
				(isPressed() || isSelected() || isFocused()) ? pressedColorFilter
						: normalColorFilter);
	}

	@Override
	public void applySkin() {
		initColorFilters();
		applyColorFilter();
	}
}
