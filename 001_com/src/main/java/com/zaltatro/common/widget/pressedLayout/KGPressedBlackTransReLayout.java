/*
 * Gives a RelativeLayout the skin's list selector background, wrapped in the skin engine's ripple,
 * and rebuilds it from the current skin whenever applySkin runs. The enabled flag set by setEnable
 * only gates the inherited updateBackground hook and does not change this background.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/** 黑色转换的相对布局 */
public class KGPressedBlackTransReLayout extends AbsPressedReLayout implements SkinAware {

	public KGPressedBlackTransReLayout(Context context) {
		super(context);
		initBackground() ;
	}

	@SuppressLint ("NewApi")
	public KGPressedBlackTransReLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
		initBackground() ;
    }
	
	public KGPressedBlackTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground() ;
	}
	
	private void initBackground(){
		// 设置背景后在旧系统上恢复原有padding
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		// Fetched from SkinEngine on every call, so a skin change picks up the new selector.
		Drawable drawable = SkinEngine.getInstance().getDrawable("skin_list_selector", ResourceIds.DrawableRes2.skin_list_selector);
		setBackgroundDrawable(SkinEngine.getInstance().wrapWithRipple(drawable));
		// The padding captured above is put back on API 18 and lower, where setting a background
		// can replace the view's padding with the drawable's.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setPadding(left, top, right, bottom);
		}
	}
	
	@Override
	public void setEnable(boolean enabled){
		this.enabled = enabled ;
	}

	@Override
	public void applySkin() {
		initBackground() ;
	}
}
