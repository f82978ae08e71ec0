/*
 * Base LinearLayout that runs an updateBackground hook each time its drawable state changes, such
 * as on press, selection or focus, while the public enabled field is true. Subclasses override
 * updateBackground to change their look and setEnable to store the flag.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 按下时转换背景的线性布局基类 */
public class AbsPressedLinearLayout extends LinearLayout implements IPressedBGTrans {
	
	public boolean enabled = true ;
	
	public AbsPressedLinearLayout(Context context) {
		super(context);
	}

	public AbsPressedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint ("NewApi")
	public AbsPressedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
    }
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged() ;
		// With enabled false the hook is skipped and the view keeps whatever look it last set.
		if(enabled) {
			updateBackground() ;
		}
	}

	/**开始转换背景*/
	public void updateBackground() {
	}
	
	public void setEnable(boolean enabled){
	}
}
