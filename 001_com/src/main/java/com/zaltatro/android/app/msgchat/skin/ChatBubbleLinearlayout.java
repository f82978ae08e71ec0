/*
 * Tints this LinearLayout's existing background with the common widget color each time the skin
 * engine calls applySkin. The tint is built from ColorUtils and set as a color filter on the
 * background drawable.
 */
package com.zaltatro.android.app.msgchat.skin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class ChatBubbleLinearlayout extends LinearLayout implements SkinAware {

	public ChatBubbleLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChatBubbleLinearlayout(Context context) {
		super(context);
	}

	public ChatBubbleLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void applySkin() {
		ColorFilter mColorFilter = SkinEngine.createTintFilter(ColorUtils.getCommonWidgetColor());
		Drawable background = getBackground();
		// Without a background there is nothing to tint, so the filter built above is dropped.
		if (background == null) {
			return;
		}
		background.setColorFilter(mColorFilter);
	}
}
