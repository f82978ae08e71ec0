/*
 * Tints this TextView's compound drawables with the skin's common widget color each time applySkin
 * runs. The drawables and the filter are first read into fields, then each non-null drawable is
 * mutated and filtered.
 */
package com.zaltatro.android.app.msgchat.skin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class ChatSkinIconText extends TextView implements SkinAware {

	private Drawable[] compoundDrawables;

	private ColorFilter colorFilter;

	public ChatSkinIconText(Context context) {
		super(context);
	}

	public ChatSkinIconText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatSkinIconText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 控件背景、颜色 缓存
	 */
	private void cacheDrawablesAndFilter() {
		// getCompoundDrawables returns a four-element array in the order left, top, right, bottom.
		// Sides without an icon hold null, and the loop below skips them.
		this.compoundDrawables = getCompoundDrawables();
		int currentSkinColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		colorFilter = SkinEngine.getInstance().createTintFilter(currentSkinColor);
	}

	/**
	 * 应用颜色
	 */
	private void applyFilterToDrawables() {
		if (compoundDrawables == null) {
			return;
		}
		for (Drawable compoundDrawable : compoundDrawables) {
			if (compoundDrawable != null) {
				// mutate keeps the filter from reaching other views that share the same drawable
				// resource.
				compoundDrawable.mutate().setColorFilter(colorFilter);
			}
		}
	}

	/**
	 * 换肤
	 */
	@Override
	public void applySkin() {
		cacheDrawablesAndFilter();
		applyFilterToDrawables();
	}
}
