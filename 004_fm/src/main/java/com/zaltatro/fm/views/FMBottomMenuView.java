/*
 * Draws the bottom menu background as two stacked copies of one drawable: a skin-tinted layer and
 * a darkened shadow layer above it. Both are rebuilt from the resource whenever the skin or its
 * colour type changes, starting in the constructor, so SkinEngine must be usable when the view is
 * inflated.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.modulefm.R;

public class FMBottomMenuView extends FrameLayout implements SkinAware {
	private ImageView shadowImage;
	private ImageView tintedImage;
	private Drawable backgroundDrawable;
	private Drawable shadowDrawable;
	
	private SkinColorType skinColorType = SkinColorType.PRIMARY_TEXT;


	public FMBottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowImage = new ImageView(context);
		shadowImage.setScaleType(ImageView.ScaleType.FIT_XY);
		tintedImage = new ImageView(context);
		tintedImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Add order sets the stacking: the tinted layer is drawn first and the shadow image over
		// it.
		addView(tintedImage);
		addView(shadowImage);

		// Replaces the default, so the first skin pass already uses the bottom-menu (playing bar)
		// colour.
		setSkinColorType(SkinColorType.PLAYINGBAR_PRIMARY_TEXT);

	}

	@Override
	public void applySkin() {
		onSkinChanged();
	}

	public void onSkinChanged() {
		updateSkin();
	}

	public void setSkinColorType(SkinColorType skinColorType) {
		this.skinColorType = skinColorType;
		updateSkin();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}
	private void updateSkin() {

		backgroundDrawable =  getResources().getDrawable(R.drawable.fm_bottom_menu_bg);
		if (backgroundDrawable != null){
			// A new mutated copy keeps the colour filter from changing other drawables loaded from
			// the same resource.
			backgroundDrawable= backgroundDrawable.getConstantState().newDrawable().mutate();

			int foreground= SkinEngine.getInstance().getColorByType(skinColorType);

			// Keeps the skin colour's RGB with alpha 0x4c, so 0xFF336699 becomes 0x4C336699;
			// SRC_IN then limits that colour to the drawable's opaque shape.
			int  target = Color.argb(0x4c,
					Color.red(foreground), Color.green(foreground),
					Color.blue(foreground));

			backgroundDrawable.setColorFilter(target, PorterDuff.Mode.SRC_IN);
			tintedImage.setImageDrawable( backgroundDrawable);
			
			//设置主界面底边的阴影效果
			shadowDrawable =  backgroundDrawable.getConstantState().newDrawable().mutate();
			// MULTIPLY darkens the copy with the half_alph_black colour instead of replacing its
			// pixels.
			shadowDrawable.setColorFilter(getResources().getColor(R.color.half_alph_black), PorterDuff.Mode.MULTIPLY);
			shadowImage.setImageDrawable(shadowDrawable);
		}
	}
}
