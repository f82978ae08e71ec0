/*
 * Icon button that filters its image with one skin color type, or with a fixed custom color when
 * one is given, and can dim itself while pressed. XML attributes choose the mode: a custom filter
 * color switches to the fixed color, and otherwise an integer index picks the skin color type.
 * updateColorFilter reads the color from either the multi-process cache or the skin engine. The
 * two public setters switch between the two modes at run time.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 背景透明图标按钮
 */
public class SkinBasicTransIconBtn extends KGImageView implements SkinAware {

	/**
	 * Used only while useCustomColor is false.
	 */
	private SkinColorType skinColorType = SkinColorType.BASIC_WIDGET;
	private boolean pressTrans = false;
	private int customColor = Color.WHITE;
	private boolean useCustomColor = false;

	public SkinBasicTransIconBtn(Context context) {
		super(context);
		applySkin();
	}

	public SkinBasicTransIconBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					ResourceIds.Styleable.SkinBasicTransIconBtn, 0, 0);

			pressTrans = ta
					.getBoolean(
							ResourceIds.Styleable.SkinBasicTransIconBtn_is_press_trans,
							false);

			// The check is hasValue, so any custom color given in XML, even white, turns on custom
			// mode.
			if (ta
					.hasValue(ResourceIds.Styleable.SkinBasicTransIconBtn_custom_filter_color)) {
				useCustomColor = true;
				customColor = ta
						.getColor(
								ResourceIds.Styleable.SkinBasicTransIconBtn_custom_filter_color,
								Color.WHITE);
				applySkin();
			} else {
				useCustomColor = false;
				// This path only records the color type, with index 5 as the default; unlike the
				// custom-color path, it applies no filter until applySkin is called.
				int filterColor = ta
						.getInt(ResourceIds.Styleable.SkinBasicTransIconBtn_filter_color,
								5);
				applyFilterColorIndex(filterColor);
			}

			ta.recycle();
		}
	}

	/**
	 * Maps the XML index to a color type: for example, 3 gives PRIMARY_TEXT. Both 5 and any value
	 * outside 1 to 5 give BASIC_WIDGET.
	 */
	private void applyFilterColorIndex(int filterColor) {
		switch (filterColor) {
		case 1:
			skinColorType = SkinColorType.COMMON_WIDGET;
			break;
		case 2:
			skinColorType = SkinColorType.HEADLINE_TEXT;
			break;
		case 3:
			skinColorType = SkinColorType.PRIMARY_TEXT;
			break;
		case 4:
			skinColorType = SkinColorType.SECONDARY_TEXT;
			break;
		case 5:
			skinColorType = SkinColorType.BASIC_WIDGET;
			break;

		default:
			skinColorType = SkinColorType.BASIC_WIDGET;
			break;
		}
	}

	private void updateColorFilter() {
		if (useCustomColor) {
			setColorFilter(customColor);
		} else {
			// In multi-process skin mode the color comes from the engine2 SkinColorCache, not from the
			// manager one.
			if (KGCommonApplication.isSupportProcess()) // 支持皮肤多进程
			{
				setColorFilter(com.zaltatro.common.skinpro.engine2.SkinColorCache
						.getInstance().getColor2(skinColorType));
			} else {
				setColorFilter(SkinEngine.getInstance().getColorByType(skinColorType));
			}
		}
	}

	@Override
	public void applySkin() {
		updateColorFilter();
	}

	public void setSkinColorType(SkinColorType skinColorType) {
		useCustomColor = false;
		this.skinColorType = skinColorType;
		updateColorFilter();
	}

	/**
	 * Sets the filter directly. Because useCustomColor stays true, later applySkin calls keep this
	 * color until setSkinColorType is called.
	 */
	public void setSkinColor(int color) {
		useCustomColor = true;
		customColor = color;
		setColorFilter(customColor);
	}

	private void updateAlpha() {
		if (isPressed() || isSelected() || isFocused()) {
			setAlpha(0.3f);
		} else {
			setAlpha(1.0f);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Without pressTrans the alpha is never changed here, so it keeps whatever value was last
		// set.
		if (pressTrans)
			updateAlpha();
	}

	/**
	 * 是否按下透明
	 * 
	 * @param isPressTrans
	 */
	public void setIsPressTrans(boolean isPressTrans) {
		// Takes effect on the next drawable state change; the current alpha is not updated here.
		this.pressTrans = isPressTrans;
	}
}
