/*
 * Dims the layout to pressedAlpha while it is pressed, selected or focused and returns it to
 * normalAlpha otherwise, applying the change whenever the base class reports a drawable state
 * change.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

/** 按下修改Alpha的相对布局 */
public class KGPressedAlphaRelativeLayout extends AbsPressedReLayout {

	private float pressedAlpha = 0.3f ;
	
	private float normalAlpha = 1.0f ;
	
	public KGPressedAlphaRelativeLayout(Context context) {
		super(context);
	}

	public KGPressedAlphaRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint ("NewApi")
	public KGPressedAlphaRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
    }
	
	@Override
	public void updateBackground() {
		super.updateBackground() ;
		// Any one of the three states dims the view: with the defaults, a selected but unpressed
		// view also shows at 0.3.
		if (isPressed() || isSelected() || isFocused()) {
			setAlpha(pressedAlpha) ;
		} else {
			setAlpha(normalAlpha);
		}
	}
	
	@Override
	public void setEnable(boolean enabled){
		this.enabled = enabled ;
	}
	
	/**
	 * The setters only store the value, which is applied at the next state change.
	 */
	public void setNormalAlpha(float normalAlpha) {
		this.normalAlpha = normalAlpha;
	}
	
	public void setPressedAlpha(float alpha) {
		this.pressedAlpha = alpha;
	}
}
