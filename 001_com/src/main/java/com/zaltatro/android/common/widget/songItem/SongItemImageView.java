/*
 * Image view whose drawable is tinted from skin colors: the common-widget color while pressed,
 * selected or focused, and the basic-widget color otherwise, with optional dimming. Both filters
 * are rebuilt from the skin engine on every applySkin call and on every drawable state change. A
 * skin switch therefore shows up at the next state change or at the next skin pass.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SongItemImageView extends ImageView implements SkinAware {

	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;
	private boolean changeAlpha = false;

	/**
	 * Each constructor tints right away, so a drawable set from XML attributes is colored before
	 * the first draw.
	 */
	public SongItemImageView(Context context) {
		super(context);
		applySkin();
	}

	public SongItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySkin();
	}

	public SongItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applySkin();
	}

	private void applyColorFilter() {
		int basicWidgetColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
		int commonWidgetColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

		this.normalFilter = SkinEngine.getInstance().createTintFilter(basicWidgetColor);
		this.pressedFilter = SkinEngine.getInstance().createTintFilter(commonWidgetColor);

		// Only StateListDrawable content is tinted, and only its current child. Other drawable
		// types keep their own colors.
		if (this.getDrawable() != null && this.getDrawable() instanceof StateListDrawable) {
			StateListDrawable backgroundDrawable = (StateListDrawable) this.getDrawable();
			if (isPressed() || isSelected() || isFocused()) {
				backgroundDrawable.getCurrent().setColorFilter(pressedFilter);
			} else {
				backgroundDrawable.getCurrent().setColorFilter(normalFilter);
			}
		}
	}

	/**
	 * Runs on each press, focus or selection change. The StateListDrawable may have switched to
	 * another child, so the filter has to be applied again to the new current one.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilter();
		// With dimming on, any of the three states drops opacity to 0.3, and the plain state
		// restores 1.0.
		if(changeAlpha){
			if (isPressed()) {
				this.setAlpha(0.3f);
			} else if (isFocused()) {
				this.setAlpha(0.3f);
			} else if (isSelected()) {
				this.setAlpha(0.3f);
			} else {
				this.setAlpha(1.0f);
			}
		}
	}

	@Override
	public void applySkin() {
		applyColorFilter();
		invalidate();
	}

	/**
	 * Applies the matching alpha at once. Turning dimming off leaves whatever alpha was last set.
	 */
	public void setChangeAlpha(boolean changeAlpha) {
		this.changeAlpha = changeAlpha;
		if (changeAlpha) {
			if (isPressed()) {
				this.setAlpha(0.3f);
			} else if (isFocused()) {
				this.setAlpha(0.3f);
			} else if (isSelected()) {
				this.setAlpha(0.3f);
			} else {
				this.setAlpha(1.0f);
			}
		}
	}
}
