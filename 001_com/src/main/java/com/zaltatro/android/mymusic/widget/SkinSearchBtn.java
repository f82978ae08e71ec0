/*
 * An image button that tints its icon with the skin's secondary text colour each time applySkin is
 * called. Apart from that tint, it only does what it inherits.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * 可换肤的搜索按钮
 */
public class SkinSearchBtn extends KGTransImageButton implements SkinAware {

	public SkinSearchBtn(Context context) {
		super(context);
	}

	public SkinSearchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinSearchBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void applySkin() {
		// The colour filter paints the whole image in one colour, so only the icon's shape and
		// transparency remain.
		setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
	}
}
