/*
 * Image button showing a fixed more-button image, tinted with skin colours: one filter while
 * pressed or focused, another otherwise. Filters are rebuilt on each skin change, and the matching
 * one is re-applied on every drawable state change.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.modulefm.R;

/**
 * 实现更多界面按钮切换的时候换肤功能
 */
public class MoreBtnToggleMenu extends ImageButton implements SkinAware {
	/**
	 * Both stay null until the first applySkin or onSkinChanged, so until then the button gets a
	 * null colour filter and is drawn untinted.
	 */
	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;

	public MoreBtnToggleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateFilters() {
		// Normal uses the secondary text colour, pressed the skin's widget colour.
		int normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
		int pressedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

		normalFilter = SkinEngine.createTintFilter(normalColor);
		pressedFilter = SkinEngine.createTintFilter(pressedColor);
	}

	/**
	 * 始终使用固定的更多按钮图片，忽略传入的资源
	 */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(R.drawable.fm_item_more_btn_sel);
    }
    
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilter();
	}

	@Override
	public void applySkin() {
		onSkinChanged();
	}

	/**
	 * Filters are rebuilt before being applied; in the other order the previous skin's colours
	 * would stay in use.
	 */
	public void onSkinChanged() {
		updateFilters();
		applyColorFilter();
	}

	private void applyColorFilter() {
		 ColorFilter filter = null;
		 if (isPressed() || isFocused())
		 filter = pressedFilter;
		 else
		 filter = normalFilter;
		 this.setColorFilter(filter);
	}
}
