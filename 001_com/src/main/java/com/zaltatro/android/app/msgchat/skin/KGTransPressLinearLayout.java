/*
 * Swaps this LinearLayout's background color on touch states. While pressed, focused or selected
 * it shows a translucent form of the skin's primary text color, and otherwise it shows
 * normalColor. normalColor comes from a ColorDrawable background at construction or from
 * setNormalColor. applySkin only recomputes the pressed color, which takes effect on the next
 * state change.
 */
package com.zaltatro.android.app.msgchat.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGTransPressLinearLayout extends LinearLayout implements SkinAware {

	/**
	 * Both start at 0, fully transparent. normalColor stays 0 if the initial background is not a
	 * ColorDrawable.
	 */
	private int pressedColor = 0;
	private int normalColor = 0;

	public KGTransPressLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public KGTransPressLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KGTransPressLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		computePressedColor();
		Drawable d = getBackground();
		if (d instanceof ColorDrawable) {
			normalColor = ((ColorDrawable) d).getColor();
		}
	}

	/**
	 * 自定义背景颜色
	 *
	 * @param normalColor
	 */
	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	/**
	 * 根据皮肤主文字颜色计算按下颜色
	 */
	private void computePressedColor() {
		int onPressColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
		// Alpha is (int)(255 * 0.1) = 25, about 10% opacity. For example, a primary text color of
		// 0xFF333333 gives 0x19333333.
		pressedColor = Color.argb((int) (255 * 0.1), Color.red(onPressColor), Color.green(onPressColor),
				Color.blue(onPressColor));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed() || isFocused() || isSelected()) {
			setBackgroundColor(pressedColor);
		} else {
			setBackgroundColor(normalColor);
		}
		invalidate();
	}

	@Override
	public void applySkin() {
		computePressedColor();
	}

}
