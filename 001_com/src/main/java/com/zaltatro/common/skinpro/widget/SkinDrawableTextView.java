/*
 * A text view that tints its compound drawables with its own current text color. initSkinColors
 * takes a snapshot of the drawables and builds a tint filter from the text color.
 * applyColorFilters pushes that filter onto each non-null drawable on every drawable-state change
 * and on applySkin, which first re-reads both.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinDrawableTextView extends TextView implements SkinAware {
	private ColorFilter colorFilter;

	private Drawable[] compoundDrawables;

	/**
	 * This constructor skips initSkinColors, so compoundDrawables stays null and applyColorFilters
	 * does nothing until applySkin runs.
	 */
	public SkinDrawableTextView(Context context) {
		super(context);
	}

	public SkinDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSkinColors();
	}

	public SkinDrawableTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initSkinColors();
	}

	private void initSkinColors() {
		// The array is captured here, so drawables set later are not tinted until initSkinColors
		// runs again.
		compoundDrawables = getCompoundDrawables();
		colorFilter = SkinEngine.getInstance().createTintFilter(
				getCurrentTextColor());
	}

	private void applyColorFilters() {
		if (compoundDrawables == null) {
			return;
		}

		for (Drawable drawable : compoundDrawables) {
			if (drawable != null) {
				drawable.setColorFilter(colorFilter);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilters();
	}

	@Override
	public void applySkin() {
		initSkinColors();
		applyColorFilters();
	}
}
