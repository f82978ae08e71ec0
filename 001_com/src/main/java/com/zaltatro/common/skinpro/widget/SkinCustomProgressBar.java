/*
 * Progress bar whose drawable is built in code as a layer drawable: a background shape plus one or
 * two left-anchored scale shapes. Once its setter has been called, a layer takes its explicit
 * color; otherwise the color comes from its SkinColorType, looked up in SkinEngine at build time.
 * The color setters and applySkin rebuild the whole drawable, while the type setters only store
 * the type and setCornerRadius reshapes the current layers in place.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 
 * 换肤自定义颜色progressBar控件
 *使用组件，可调用以下方法进行定制化设置
 * setBackgroundProgressColor(int color)//设置背景色
 * setProgressColor(int color）//设置进度条颜色
 *	setSecondProgressColor(int color)//设置第二进度条颜色
 *setBackgroundColorType(SkinColorType)//设置背景色类型
 *setProgressColorType(SkinColorType)//设置进度条颜色类型
 *setSecondProgressColorType(SkinColorType)//设置第二进度条颜色类型
 *	setCornerRadius(int radius)//设置圆角
 * 
 */
public class SkinCustomProgressBar extends ProgressBar implements SkinAware {

	
	private SkinColorType backgroundColorType;
	private SkinColorType progressColorType;
	private SkinColorType secondProgressColorType;
	private int backgroundColor;
	private int progressColor;
	private int secondProgressColor;
	/**
	 * Each of these flags, once set by its color setter, stays true, so that layer keeps its
	 * explicit color across later applySkin calls.
	 */
	private boolean hasBackgroundColor;
	private boolean hasProgressColor;
	/**
	 * Set only by setSecondProgressColorType; until then no secondary layer is built.
	 */
	private boolean hasSecondProgress;
	private boolean hasSecondColor;
	private int cornerRadius;
	private ScaleDrawable progressScaleDrawable;
	private ScaleDrawable secondScaleDrawable;
	private GradientDrawable backgroundGradient;

	public SkinCustomProgressBar(Context context) {
		super(context);
		backgroundColorType = SkinColorType.BOLD_LINE;
		progressColorType = SkinColorType.COMMON_WIDGET;
		initDrawable();
	}

	public SkinCustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundColorType = SkinColorType.BOLD_LINE;
		progressColorType = SkinColorType.COMMON_WIDGET;
		initDrawable();
	}

	public void setBackgroundProgressColor(int color){
		backgroundColor = color;
		hasBackgroundColor = true;
		applyProgressDrawable();
	}
	
	public void setProgressColor(int color){
		progressColor = color;
		hasProgressColor = true;
		applyProgressDrawable();
	}
	
	public void setSecondProgressColor(int color){
		secondProgressColor = color;
		hasSecondColor = true;
		applyProgressDrawable();
	}
	
	@Override
	public void applySkin() {
		applyProgressDrawable();
	}
	
	private void applyProgressDrawable() {
		setProgressDrawable(buildDrawable()); 
	}
	
	/**
	 * Does not rebuild the drawable. The new type is used on the next applySkin or color setter.
	 */
	public void setBackgroundColorType(SkinColorType backgroundColorType){
		this.backgroundColorType = backgroundColorType;
	}
	
	public void setProgressColorType(SkinColorType progressColorType){
		this.progressColorType = progressColorType;
	}
	
	/**
	 * Marks the secondary layer as wanted, but nothing is built until the next rebuild.
	 */
	public void setSecondProgressColorType(SkinColorType secondProgressColorType){
		this.secondProgressColorType = secondProgressColorType;
		hasSecondProgress = true;
	}
	
	/**
	 * Works on the live layers, so no rebuild is needed. Any radius, even zero or negative, is
	 * passed on here, while buildDrawable only applies positive radii.
	 */
	public void setCornerRadius(int radius){
		cornerRadius = radius;
		if(backgroundGradient != null){
			backgroundGradient.setCornerRadius(radius);
		}
		if(progressScaleDrawable != null){
			((GradientDrawable)progressScaleDrawable.getDrawable()).setCornerRadius(radius);
		}
		if(secondScaleDrawable != null){
			((GradientDrawable)secondScaleDrawable.getDrawable()).setCornerRadius(radius);
		}
	}
	
	
	private void initDrawable() {
		setProgressDrawable(getProgressBarBgDrawable());
	}
	

	private Drawable getProgressBarBgDrawable() {
		// Returns the current drawable only when every needed piece exists; at construction those
		// fields are still null, so the first call always builds.
		if(backgroundGradient == null){
			return buildDrawable();
		}
		if(progressScaleDrawable == null){
			return buildDrawable();
		}
		if(secondScaleDrawable == null && hasSecondProgress){
			return buildDrawable();
		}
		return getProgressDrawable();
		
	}

	private int getBackgroundProgressColor(){
		return hasBackgroundColor?backgroundColor:SkinEngine.getInstance().getColorByType(backgroundColorType);
	}
	
	private int getProgressColor(){
		return hasProgressColor?progressColor:SkinEngine.getInstance().getColorByType(progressColorType);
	}

	private int getSecondProgressColor(){
		return hasSecondColor?secondProgressColor:SkinEngine.getInstance().getColorByType(secondProgressColorType);
	}
	
	private Drawable buildDrawable() {
		
		// The secondary shape is rebuilt only while hasSecondProgress is true; once built, the
		// field stays set, so every later build includes the secondary layer.
		if(hasSecondProgress){
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(getSecondProgressColor());
			if(cornerRadius>0){
				gradientDrawable.setCornerRadius(cornerRadius);
			}
			// Scale 1 horizontally and 0 vertically: the ProgressBar's level sets the visible
			// width, from none at level 0 to full at 10000, while the height stays full.
			secondScaleDrawable = new ScaleDrawable(gradientDrawable,Gravity.LEFT,1f,0);
		}
		// 背景样式
		backgroundGradient = new GradientDrawable();
		backgroundGradient.setColor(getBackgroundProgressColor());

		// 前景样式
		GradientDrawable gradient1 = new GradientDrawable();
		int filter = getProgressColor();
		gradient1.setColor(filter);
		if(cornerRadius>0){
			backgroundGradient.setCornerRadius(cornerRadius);
			gradient1.setCornerRadius(cornerRadius);
		}
		progressScaleDrawable = new ScaleDrawable(gradient1, Gravity.LEFT, 1f, 0);

		
		//若有二级进度
		if(secondScaleDrawable!= null){
			// Layer order is drawing order, so the secondary layer sits under the main progress;
			// the ids let ProgressBar find which layers to set levels on.
			LayerDrawable mLayerDrawable = new LayerDrawable(new Drawable[] { backgroundGradient,secondScaleDrawable,progressScaleDrawable});
			mLayerDrawable.setId(0, android.R.id.background);
			mLayerDrawable.setId(1, android.R.id.secondaryProgress);
			mLayerDrawable.setId(2, android.R.id.progress);
			return mLayerDrawable;
		}else{
			LayerDrawable mLayerDrawable = new LayerDrawable(new Drawable[] { backgroundGradient,progressScaleDrawable});
			mLayerDrawable.setId(0, android.R.id.background);
			mLayerDrawable.setId(1, android.R.id.progress);
			return mLayerDrawable;
		}
	}
	
	
	
	
}
