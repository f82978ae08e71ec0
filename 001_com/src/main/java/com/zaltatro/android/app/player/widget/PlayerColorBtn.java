/*
 * Image button tinted with a colour taken from CommandEvent code 80. The colour is brightened in
 * HSV and turned into a tint filter through SkinEngine. That filter is static, shared by every
 * instance, and reapplied on attach so later buttons pick up the last tint. Instances flagged
 * useDefaultColor keep their original colours. Event registration starts on attach and is removed
 * on detach.
 */
package com.zaltatro.android.app.player.widget;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGTransImageButton;

import de.greenrobot.event.EventBus;

public class PlayerColorBtn extends KGTransImageButton{
	
	private static ColorFilter colorFilter; //浮水印改色
	private boolean useDefaultColor = false; //是否需要使用原色
    
	public PlayerColorBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public PlayerColorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	applyColorFilter();
		// Registered on attach, so only buttons in a window receive tint events.
		EventBusKeys.register(getContext().getClassLoader(), getClass().getName(), this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
    }

	/**
	 * 设置是否需要使用原图标色
	 * @param useDefaultColor true-使用原图标色, false-需要替换成浮水印色
	 */
	public void setUseDefaultColor(boolean useDefaultColor) {
		this.useDefaultColor = useDefaultColor;
		applyColorFilter();
	}

	public void onEventMainThread(CommandEvent event) {
		if (event.code == 80) {
			// The payload is unboxed to an int colour.
			int color = (int) event.payload;
			color = scaleBrightness(color, 1.3f);
			colorFilter = SkinEngine.getInstance().createTintFilter(color);
			// The shared filter is always updated, but it is applied to this button only when it
			// is not using its original colours.
			if (!useDefaultColor) {
				setColorFilter(colorFilter);
			}
		}
	}

	private void applyColorFilter() {
		// A null filter removes any tint.
		setColorFilter(useDefaultColor ? null : colorFilter);
	}

	/**
	 * 调整颜色的亮度
	 */
	private int scaleBrightness(final int rgb, final float f) {
		float[] hsv = new float[3];
		Color.colorToHSV(rgb, hsv);
		// Scales only the value (brightness) channel. With f=1.3, a value of 0.5 becomes 0.65,
		// while hue and saturation are kept.
		hsv[2] *= f;
		return Color.HSVToColor(hsv);
	}

}
