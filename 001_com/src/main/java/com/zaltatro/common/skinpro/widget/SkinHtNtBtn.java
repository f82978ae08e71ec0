/*
 * An outlined button that swaps between two looks depending on state. initBackground runs only
 * from applySkin. It reads skin colors into the text color and two icon tint filters, and installs
 * a selector background. applyColorFilters then tints the compound drawables and sets the text
 * color on every drawable-state change. Pressed, selected or focused gives white text and icons;
 * otherwise the icons take the headline color and the text takes the primary text color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.DrawableCenterTextView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DrawableUtil;

public class SkinHtNtBtn extends DrawableCenterTextView implements SkinAware {

	private ColorFilter normalColorFilter;
	private ColorFilter pressedColorFilter;
	private int normalTextColor;

	public SkinHtNtBtn(Context context) {
		super(context);
	}

	public SkinHtNtBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinHtNtBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initBackground() {
		// Despite its name, pressedColor (the headline color) tints icons in the normal state;
		// pressed icons are tinted white.
		final int pressedColor = SkinEngine.getInstance().getColorByType(
				SkinColorType.HEADLINE_TEXT);
		normalTextColor = SkinEngine.getInstance().getColorByType(
				SkinColorType.PRIMARY_TEXT);
		normalColorFilter = SkinEngine.getInstance().createTintFilter(
				pressedColor);
		pressedColorFilter = SkinEngine.getInstance().createTintFilter(
				Color.WHITE);
		// A 4 dp corner radius, converted to pixels and shared by both background states.
		final float normalRadius = DeviceUtils.dpToPx(
				KGCommonApplication.getContext(), 4);
		final int stroke_cr = SkinEngine.getInstance().getColorByType(
				SkinColorType.COMMON_WIDGET);

		// Normal state: a transparent fill with a 1-pixel outline in the widget color.
		final GradientDrawable nstate = new GradientDrawable();
		nstate.setShape(GradientDrawable.RECTANGLE);
		nstate.setCornerRadius(normalRadius);
		nstate.setStroke(1, stroke_cr);
		nstate.setColor(Color.TRANSPARENT);

		// Pressed state: the same shape filled solid with the widget color, under the white text
		// and icons chosen in applyColorFilters.
		final GradientDrawable pstate = new GradientDrawable();
		pstate.setShape(GradientDrawable.RECTANGLE);
		pstate.setCornerRadius(normalRadius);
		pstate.setColor(stroke_cr);

		setBackgroundDrawable(DrawableUtil.createSelector(nstate, pstate));

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilters();
	}

	private void applyColorFilters() {
		final Drawable[] drawables = getCompoundDrawables();
		if (drawables == null) {
			return;
		}
		for (Drawable drawable : drawables) {
			if (drawable != null) {
				// mutate makes the filter apply only to this view's drawable, not to other
				// drawables that share the same constant state.
				drawable.mutate().setColorFilter(
						(isPressed() || isSelected() || isFocused()) ? pressedColorFilter
								: normalColorFilter);
			}
		}
		setTextColor((isPressed() || isSelected() || isFocused()) ? Color.WHITE
				: normalTextColor);
	}

	@Override
	public void applySkin() {
		initBackground();
		applyColorFilters();
	}
}
