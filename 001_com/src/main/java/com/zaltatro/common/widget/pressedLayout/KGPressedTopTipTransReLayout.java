package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/** 按下时修改透明度及背景色的相对布局 */
public class KGPressedTopTipTransReLayout extends AbsPressedReLayout implements SkinAware {

	public KGPressedTopTipTransReLayout(Context context) {
		super(context);
	}

	@SuppressLint ("NewApi")
	public KGPressedTopTipTransReLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle) ;
    }
	
	public KGPressedTopTipTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateBackground() {
		super.updateBackground() ;
		float alpha = 1.0f ;
		if (isPressed()) {
			alpha = 0.3f;
		} else {
			alpha = 1.0f;
		}
		setAlpha(alpha);
        // The colour is read from the skin on every call, so applySkin repaints with the new
        // skin. The background alpha follows the view alpha. Only a press dims this view, not
        // selection or focus.
        int tipColor = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
		tipColor = ColorUtils.multiplyAlpha(tipColor,alpha);
        setBackgroundColor(tipColor);
	}
	
	@Override
	public void setEnable(boolean enabled){
		this.enabled = enabled ;
	}
	
	@Override
	public void applySkin() {
		updateBackground();
	}
}
