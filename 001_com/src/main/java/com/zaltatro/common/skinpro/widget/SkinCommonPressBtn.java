/*
 * Button whose background is tinted with the skin's secondary-text color and whose text turns
 * white while pressed, selected or focused. loadColors reads the color and builds the filter, and
 * applyColors pushes both onto the view, so loadColors must run first. The constructor and
 * applySkin run the pair, and each drawable-state change reruns applyColors with the cached color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 
 * 换肤普通按钮控件 支持按下状态换色
 * 
 */
public class SkinCommonPressBtn extends Button implements SkinAware {

	private ColorFilter colorFilter;
	private int normalColor;

	public SkinCommonPressBtn(Context context) {
		this(context, null);
	}

	public SkinCommonPressBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadColors();
		applyColors();
	}

	private void loadColors() {
		normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
		colorFilter = SkinEngine.getInstance().createTintFilter(normalColor);
	}

	private void applyColors() {
		getBackground().setColorFilter(colorFilter);
		setTextColor(isPressed() || isSelected() || isFocused() ? Color.WHITE : normalColor);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColors();
	}

	@Override
	public void applySkin() {
		loadColors();
		applyColors();
	}

}
