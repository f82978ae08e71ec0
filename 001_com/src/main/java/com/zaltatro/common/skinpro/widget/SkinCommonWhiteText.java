/*
 * Text view that recolors itself on every drawable-state change. With canPress on, being pressed,
 * selected or focused gives white text over a background in the common-widget color; otherwise the
 * text uses the normal color type over a transparent background. canPress comes from the
 * is_can_press styled attribute and defaults to true.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;

/**
 * 
 * 换肤带选中和按下状态的白色文本控件
 * 
 */
public class SkinCommonWhiteText extends TextView implements SkinAware {

	private SkinColorType normalColorType = SkinColorType.PRIMARY_TEXT;
	private boolean canPress;

	public SkinCommonWhiteText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both shorter constructors route here, so the attribute is always read; a null attribute
		// set yields the default of true.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.StyleableRes.SkinCommonWhiteText);
		canPress = a.getBoolean(ResourceIds.StyleableRes.SkinCommonWhiteText_is_can_press, true);
		a.recycle();
	}

	public SkinCommonWhiteText(Context context) {
		this(context, null);
	}

	public SkinCommonWhiteText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateTextColor();
	}

	public void setNormalColor(SkinColorType normalColor) {
		normalColorType = normalColor;
		updateTextColor();
	}

	/**
	 * Takes effect only on the next state change, setNormalColor call or applySkin; nothing is
	 * redrawn here.
	 */
	public void setIsCanPress(boolean canPress) {
		this.canPress = canPress;
	}

	private void updateTextColor() {
		// The color is looked up on every call, so a skin change shows up at the next state change
		// even without applySkin.
		int normalColor = SkinEngine.getInstance().getColorByType(normalColorType);
		if (canPress) {
			setTextColor(isPressed() || isSelected() || isFocused() ? Color.WHITE
					: normalColor);

			int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
			// Deep skins get the widget color as it is; other skins pass it through
			// ColorUtils.withAlpha with 0.8 first.
			setBackgroundColor(isPressed() || isSelected() || isFocused() ? SkinPrefs.isSkinDeep() ? color
					: ColorUtils.withAlpha(color, 0.8f)
					: Color.TRANSPARENT);
		} else {
			setTextColor(normalColor);
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void applySkin() {
		updateTextColor();
	}

}
