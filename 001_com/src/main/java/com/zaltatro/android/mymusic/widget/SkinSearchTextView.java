/*
 * Text view that tints its compound drawables with the skin's secondary text colour. applySkin
 * captures the current drawables and builds the filter, and each later drawable state change
 * applies it again.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinSearchTextView extends TextView implements SkinAware {

	private ColorFilter colorFilter;
	private Drawable[] compoundDrawables;

	public SkinSearchTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SkinSearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinSearchTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilter();
	}

	private void applyColorFilter() {
		// Nothing is tinted before the first applySkin. Drawables set after that call stay
		// untinted until applySkin runs again.
		if (compoundDrawables == null) {
			return;
		}

		for (Drawable drawable : compoundDrawables) {
			if (drawable != null) {
				// mutate keeps the filter on this view's drawable instance rather than on every
				// user of the same resource.
				drawable.mutate().setColorFilter(colorFilter);
			}
		}
	}
	
	private void initColorFilter() {
		compoundDrawables = getCompoundDrawables();
		int color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
		colorFilter = SkinEngine.getInstance().createTintFilter(color);
	}

	@Override
	public void applySkin() {
		
		initColorFilter();
		applyColorFilter();
		
	}

}
