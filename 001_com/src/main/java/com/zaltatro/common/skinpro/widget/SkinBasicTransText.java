/*
 * Transparent-background text button that dims to 30% opacity while pressed, selected or focused;
 * applySkin is empty, so skin changes leave it unchanged.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 背景透明文字按钮
 */
public class SkinBasicTransText extends TextView implements SkinAware {

    public SkinBasicTransText(Context context) {
        super(context);
    }

    public SkinBasicTransText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicTransText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void applySkin() {

	}

	private void updateAlpha() {
		if (isPressed() || isSelected() || isFocused()) {
			setAlpha(0.3f);
		} else {
			setAlpha(1.0f);
		}
	}
    
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every state change, so the alpha returns to full once the view leaves those
		// states.
		updateAlpha();
	}
    
}
