/*
 * Checkbox with a third, partial state on top of checked and unchecked. Three drawables are loaded
 * in onFinishInflate, which the one-argument constructor calls itself. applyColorFilters tints the
 * off and partial drawables with the common-widget color and the on drawable with the basic-widget
 * color, and setChecked and setPartial choose which drawable is shown.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 换肤可设置Partial的CheckBox控件
 */
public class SkinCustomPartialCheckbox extends CheckBox implements SkinAware {

	private Drawable offDrawable;
	private Drawable partialDrawable;
	private Drawable onDrawable;
	/**
	 * True from a setPartial call until the next setChecked.
	 */
	private boolean partialState;

	public SkinCustomPartialCheckbox(Context context) {
		super(context);
		onFinishInflate();
	}

	public SkinCustomPartialCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		offDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_btn_check_off_default);
		partialDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_btn_check_partial_default);
		onDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_btn_check_on_default);
		applyColorFilters();
		setButtonDrawable(onDrawable);
	}

	public void applyColorFilters() {
		int checkedColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
		int uncheckedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		ColorFilter checkedFilter = SkinEngine.getInstance().createTintFilter(checkedColor);
		ColorFilter uncheckedFilter = SkinEngine.getInstance().createTintFilter(uncheckedColor);
		// The null checks let applySkin run before onFinishInflate has loaded the drawables, as
		// can happen with the inflated constructor.
		if (offDrawable != null) {
			offDrawable.setColorFilter(uncheckedFilter);
		}
		if (partialDrawable != null) {
			partialDrawable.setColorFilter(uncheckedFilter);
		}
		if (onDrawable != null) {
			onDrawable.setColorFilter(checkedFilter);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Any setChecked call, including the framework's own toggle on click, leaves the partial
		// state.
		super.setChecked(checked);
		partialState = false;
		if (checked) {
			setButtonDrawable(offDrawable);
		} else {
			setButtonDrawable(onDrawable);
		}
	}

	public void setPartial() {
		// Calls the superclass setChecked so that the override does not clear partialState or
		// replace the partial drawable.
		super.setChecked(false);
		partialState = true;
		setButtonDrawable(partialDrawable);
	}

	@Override
	public void applySkin() {
		applyColorFilters();
	}

}
