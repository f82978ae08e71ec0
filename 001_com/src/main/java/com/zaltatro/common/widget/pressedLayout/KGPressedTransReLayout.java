/*
 * Dims a RelativeLayout to 30% of its starting alpha while it is pressed, selected or focused, and
 * puts that alpha back otherwise, at each drawable state change.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

/** 按下修改Alpha的相对布局 */
public class KGPressedTransReLayout extends RelativeLayout implements SkinAware {

	/**
	 * Taken once, after the RelativeLayout constructor returns, so alpha set later from code is
	 * lost at the next state change; a base of 0.5 gives 0.15 while pressed.
	 */
	float baseAlpha = getAlpha(); // 控件本身的透明度
	public KGPressedTransReLayout(Context context) {
		super(context);
	}

	public KGPressedTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KGPressedTransReLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
    }

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged() ;
		updateAlpha() ;
	}
	
	private void updateAlpha() {
		if (isPressed() || isSelected() || isFocused()) {
			setAlpha(baseAlpha * 0.3f);
		} else {
			setAlpha(baseAlpha);
		}
	}

	@Override
	public void applySkin() {
	}
}
