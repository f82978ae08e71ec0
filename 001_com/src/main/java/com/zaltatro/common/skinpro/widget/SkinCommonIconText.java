/*
 * Text view with an icon that dims itself while pressed, focused or selected and takes its tint
 * from the skin's common-widget color. applySkin stores that color in the inherited normalColor
 * field, then runs the inherited updateColorFilter and applyColorFilter in that order.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

public class SkinCommonIconText extends AbsSkinBaseTextWithDrawable {

	private boolean canAlpha = true;
	private float pressedAlpha = 0.3f;
	public SkinCommonIconText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkinCommonIconText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinCommonIconText(Context context) {
		super(context);
	}
	
	public void setPressedAlpha(float pressedAlpha){
		this.pressedAlpha = pressedAlpha;
	}
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// With canAlpha false the alpha is not touched at all, so the view keeps whatever alpha it
		// last had; for example, turning it off while pressed leaves the view at 0.3.
		if (canAlpha) {			
			if (isPressed() || isFocused() || isSelected()) {
				setAlpha(pressedAlpha);
			} else {
				setAlpha(1.0f);
			}
		}		
	}

	@Override
	public void applySkin() {
		normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		updateColorFilter();
		applyColorFilter();
	}

	public void setCanAlpha(boolean canAlpha) {
		this.canAlpha = canAlpha;
	}


}
