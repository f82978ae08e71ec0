/*
 * A SkinDrawableTextView used as a button: on top of the inherited icon tinting, it drops to 30%
 * opacity while pressed, selected or focused.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SkinDrawableTextViewBtn extends SkinDrawableTextView {

	public SkinDrawableTextViewBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final float alpha = isPressed() || isSelected() || isFocused() ? 0.3f
				: 1f;
		setAlpha(alpha);
	}

}
