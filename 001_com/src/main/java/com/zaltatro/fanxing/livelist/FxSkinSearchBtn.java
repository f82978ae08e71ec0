package com.zaltatro.fanxing.livelist;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransImageButton;

public class FxSkinSearchBtn extends KGTransImageButton implements SkinAware{

	public FxSkinSearchBtn(Context context) {
		super(context);
	}

	public FxSkinSearchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FxSkinSearchBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void applySkin() {
		// Tints the icon with the skin's secondary text color. The tint changes only when
		// applySkin is called.
		setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
	}

}
