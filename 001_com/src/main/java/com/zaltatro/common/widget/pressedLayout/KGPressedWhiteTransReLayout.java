/*
 * Gives a RelativeLayout a background that turns white at a low alpha when touched, built once in
 * each constructor. A selector holds a transparent drawable and the white colour, and on Lollipop
 * and later it is wrapped in a ripple of the same colour.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.DrawableUtil;

/** 白色转换的相对布局 */
public class KGPressedWhiteTransReLayout extends AbsPressedReLayout {
	
	public KGPressedWhiteTransReLayout(Context context) {
		super(context);
		initBackground();
	}

	@SuppressLint ("NewApi")
	public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
		initBackground();
    }
	
	public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}
	
	private void initBackground(){
		// White with a 0.1 alpha from ColorUtils.withAlpha serves both as the selector's second
		// drawable and as the ripple colour.
		int pressedAlphaColor = ColorUtils.withAlpha(Color.parseColor("#ffffff"), 0.1f);
		setBackgroundDrawable(createRippleDrawable(DrawableUtil.createSelector(new ColorDrawable(0), new ColorDrawable(pressedAlphaColor)), pressedAlphaColor));
	}
	
	@Override
	public void setEnable(boolean enabled){
		this.enabled = enabled ;
	}


	public  Drawable createRippleDrawable(Drawable cbtn, int pressedColor) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The opaque white mask only marks where the ripple may draw, here the full bounds,
			// and its colour never shows. Below Lollipop the selector is returned unchanged.
			return new RippleDrawable(ColorStateList.valueOf(pressedColor), cbtn
					, new ColorDrawable(0xffffffff));
		} else {
			return cbtn;
		}
	}
}
