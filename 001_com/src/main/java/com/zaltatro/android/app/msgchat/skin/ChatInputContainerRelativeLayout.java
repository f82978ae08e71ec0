/*
 * Draws the chat input container background as a rounded rectangle filled with the skin's MSG_BOX
 * color and outlined in its LINE color. Each applySkin call builds a new rectangle from the
 * current skin colors and layers it over one built on the first call, which is kept for the life
 * of the view. The combined LayerDrawable replaces the view's background.
 */
package com.zaltatro.android.app.msgchat.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 聊天页输入容器View
 *
 */
public class ChatInputContainerRelativeLayout extends RelativeLayout implements SkinAware {

	public ChatInputContainerRelativeLayout(Context context) {
		super(context);
	}

	public ChatInputContainerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatInputContainerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * GradientDrawable.setCornerRadius takes pixels, so this is 6 px at every screen density.
	 */
	private int corner_r = 6; // 角的弧度值(圆角矩形)

	/**
	 * Built once, on the first applySkin, and reused as the bottom layer afterwards, so it keeps
	 * the colors of that first skin.
	 */
	private Drawable mCacheBackground;

	private Drawable createCachedDrawable() {
		int mCachedFillColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
		int mCachedStrokeColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);

		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(corner_r);
		gradientDrawable.setStroke(2, mCachedStrokeColor);
		gradientDrawable.setColor(mCachedFillColor);
		return gradientDrawable;
	}

	private Drawable createDrawable() {
		int mFillColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
		int mStrokeColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);

		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(corner_r);
		gradientDrawable.setStroke(2, mStrokeColor);
		gradientDrawable.setColor(mFillColor);
		return gradientDrawable;
	}

	@Override
	public void applySkin() {
		if (mCacheBackground == null) {
			mCacheBackground = createCachedDrawable();
		}
		// Rebuilt on every call so the top layer carries the colors current at this moment.
		Drawable gradientDrawable1 = createDrawable();
		// LayerDrawable draws in array order, so the freshly created layer is painted over
		// mCacheBackground.
		Drawable[] drawables = new Drawable[] { mCacheBackground, gradientDrawable1 };
		LayerDrawable layerDrawable = new LayerDrawable(drawables);

		this.setBackgroundDrawable(layerDrawable);

	}
}
