/*
 * Checkbox whose drawables are loaded in onFinishInflate and tinted through the base class's
 * setColorFilters with three skin colors. The one-argument constructor calls onFinishInflate
 * itself, because a checkbox created in code is never inflated; the inflated constructor relies on
 * the framework to call it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

public class SkinCustomCheckbox extends AbsSkinCheckBox {

	
	public SkinCustomCheckbox(Context context) {
		super(context);
		onFinishInflate();
	}

	public SkinCustomCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_btn_check_off_default);
		uncheckedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_btn_check_on_default);

		// The disabled variants are separate BitmapDrawable objects over the same bitmaps, so
		// filters set on them stay apart from the main drawables. The cast requires these
		// resources to be bitmaps.
		if (checkedDrawable != null && ((BitmapDrawable) checkedDrawable).getBitmap() != null) {
			checkedDisabledDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) checkedDrawable).getBitmap());
		}

		if (uncheckedDrawable != null && ((BitmapDrawable) uncheckedDrawable).getBitmap() != null) {
			uncheckedDisabledDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) uncheckedDrawable).getBitmap());
		}
		applyColors();
		setButtonDrawable(uncheckedDrawable);
	}

	/**
	 * Background and checked both use the basic-widget color and unchecked uses the common-widget
	 * color; the base class decides where each one goes.
	 */
	public void applyColors() {
		int backgroundColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
		int uncheckedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		int checkedColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
		setColorFilters(backgroundColor, uncheckedColor, checkedColor);
	}

	@Override
	public void applySkin() {
		applyColors();
	}

	public Drawable getNormalDrawable() {
		return uncheckedDrawable;
	}

	
	
}
