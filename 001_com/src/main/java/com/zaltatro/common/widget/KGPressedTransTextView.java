/*
 * Gives the text view a skin-colored background while it is pressed, selected or focused, and a
 * transparent one otherwise. The background is recomputed on every drawable state change. The
 * color is looked up by name from the skin engine each time, with a built-in color resource as
 * fallback.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGPressedTransTextView extends TextView  implements SkinAware {
	public KGPressedTransTextView(Context context) {
		super(context);
	}

	public KGPressedTransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGPressedTransTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void updateBackgroundColor() {
		int skinColor = SkinEngine.getInstance().getColorWithFallback(
	            "skin_list_selected",
	            ResourceIds.ColorIds.skin_list_selected);
		// Example: a view that is selected but not pressed still gets the skin color. Only when
		// all three states are off is the background cleared.
		int transColor = isPressed() || isSelected() || isFocused()
				? skinColor : Color.TRANSPARENT;
		setBackgroundColor(transColor);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateBackgroundColor();
	}

	/**
	 * Does nothing here, because the skin color is read again on the next state change.
	 */
	@Override
	public void applySkin() {
	}
}
