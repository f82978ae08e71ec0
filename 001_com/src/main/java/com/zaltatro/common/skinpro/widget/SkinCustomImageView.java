/*
 * Image view tinted by a selectable SkinColorType, common-widget by default. The tint filter is
 * rebuilt from SkinEngine on every drawable-state change as well as on applySkin and
 * setSkinColorType, and pressing also drops the alpha to 0.3.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 
 * 换肤自定义颜色ImageView控件
 * 供外界来setSkinColorType(来自于SkinColorType)
 * 
 */
public class SkinCustomImageView extends ImageView implements SkinAware {
	private SkinColorType colorType;
	private ColorFilter colorFilter;

	public SkinCustomImageView(Context context) {
		super(context);
		initColorType();
	}

	public SkinCustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColorType();
	}

	public SkinCustomImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initColorType();
	}

	private void initColorType(){
		// Every constructor sets this, so colorType is null only if setSkinColorType is given
		// null.
		colorType = SkinColorType.COMMON_WIDGET;//设置默认的颜色类型
	}
	/**
	 * Applies the new type immediately instead of waiting for applySkin.
	 */
	public void setSkinColorType(SkinColorType colorType){
		this.colorType = colorType;
		updateColorFilter();
		setColorFilter(colorFilter);
	}
	
	private void updateColorFilter() {
		int filterColor = SkinEngine.getInstance().getColorByType(colorType);
		colorFilter = SkinEngine.getInstance().createTintFilter(filterColor);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Reading the color on each state change means a skin switch shows up here even before
		// applySkin runs.
		updateColorFilter();
		setColorFilter(colorFilter);
		// Only the pressed state dims; selected and focused keep full alpha.
		setAlpha(isPressed() ? 0.3f : 1.0f);
	}

	@Override
	public void applySkin() {
		updateColorFilter();
		setColorFilter(colorFilter);
	}
}
