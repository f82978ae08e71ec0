/*
 * A relative layout whose background is the skin's NT30 stroke drawable. It is fetched again on
 * each drawable-state change and on applySkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skin.SkinDrawables;

public class SkinNT30StokeLayout extends RelativeLayout implements SkinAware {

	public SkinNT30StokeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinNT30StokeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyStrokeBackground();
	}

	private void applyStrokeBackground() {
		// Nothing is cached here; whatever SkinDrawables returns at call time becomes the
		// background.
		setBackgroundDrawable(SkinDrawables.getNt30StrokeDrawable());
	}

	@Override
	public void applySkin() {
		applyStrokeBackground();
	}
}
