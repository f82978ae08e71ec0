/*
 * Sets the RelativeLayout's alpha to 0.3 while it is pressed, selected or focused and to 1.0
 * otherwise, through the base class's state-change hook, which setEnable(false) turns off.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

/** 按下修改Alpha的相对布局 */
public class KGPressedWhitePressTransRelativeLayout extends AbsPressedReLayout {
	
	public KGPressedWhitePressTransRelativeLayout(Context context) {
		super(context);
	}

	@SuppressLint ("NewApi")
	public KGPressedWhitePressTransRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
    }
	
	public KGPressedWhitePressTransRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateBackground() {
		if (isPressed() || isSelected() || isFocused()) {
			// These fixed values replace any alpha set elsewhere at each state change.
			setAlpha(0.3f);
		} else {
			setAlpha(1.0f);
		}
	}
	
	@Override
	public void setEnable(boolean enabled){
		this.enabled = enabled ;
	}
}
