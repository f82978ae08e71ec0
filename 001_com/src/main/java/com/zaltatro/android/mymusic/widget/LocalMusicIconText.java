/*
 * Tints a TextView's compound drawables with skin colours: one tint while the view is pressed,
 * selected or focused, and another otherwise. applySkin snapshots the current compound drawables
 * and builds both filters. Each drawable-state change then reapplies the matching filter. Until
 * applySkin runs, nothing is tinted, and drawables set after it stay untinted until it runs again.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class LocalMusicIconText extends TextView implements SkinAware {

	// 图标颜色滤镜
	private ColorFilter normalFilter, pressedFilter;
	// 图标
	private Drawable[] compoundDrawables;

	public LocalMusicIconText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalMusicIconText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initColors() {
		// A snapshot, so drawables replaced later are not in this array.
		compoundDrawables = getCompoundDrawables();
		int normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
		int selectedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		normalFilter = SkinEngine.getInstance().createTintFilter(normalColor);
		pressedFilter = SkinEngine.getInstance().createTintFilter(selectedColor);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateColorFilter();
	}

	private void updateColorFilter() {
		// State changes that arrive before the first applySkin are ignored.
		if (compoundDrawables == null) {
			return;
		}
		for (Drawable drawable : compoundDrawables) {
			if (drawable != null) {
				// mutate() gives this view its own drawable state, so the tint does not spread to
				// other users of the same resource.
				drawable.mutate().setColorFilter((isPressed() || isSelected() || isFocused()) ? pressedFilter : normalFilter);
			}
		}
	}

	@Override
	public void applySkin() {
		initColors();
		updateColorFilter();
	}
}
