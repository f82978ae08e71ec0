/*
 * Keeps a RelativeLayout's background transparent by resetting it to the transparent colour
 * resource on every drawable state change while enabled is true.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;

/** 状态变化时背景保持透明的相对布局 */
public class KGPressedTransRelativeLayout extends AbsPressedReLayout {
	
	public KGPressedTransRelativeLayout(Context context) {
		super(context);
	}

	@SuppressLint ("NewApi")
	public KGPressedTransRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
    }
	
	public KGPressedTransRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateBackground() {
		super.updateBackground() ;
		// The colour is looked up from resources each time, and invalidate then requests a redraw.
		setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.transparent));
		invalidate() ;
	}
	
	@Override
	public void setEnable(boolean enabled){
		this.enabled = enabled ;
	}
}
