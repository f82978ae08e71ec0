/*
 * Edit text whose hint colour follows the skin's secondary text colour. The colour is read when
 * applySkin runs, so it changes only on the next call.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.base.KugouEditText;

public class SkinSearchEditText extends KugouEditText implements SkinAware {

	public SkinSearchEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SkinSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinSearchEditText(Context context) {
		super(context);
	}

	@Override
	public void applySkin() {
		
		// Only the hint colour is skinned; the text colour stays as set elsewhere.
		setHintTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
	}

}
