/*
 * A send button that tints its background with the skin's common widget color while clickable and
 * switches to a separate unclickable background otherwise. applySkin reads the current background
 * and color into two fields, then filters a mutated copy. setClickable swaps the background
 * resource and, when clickable, reruns applySkin so the new drawable is tinted. Pressed, focused
 * or selected states dim the view to 30% opacity.
 */
package com.zaltatro.android.app.msgchat.skin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class ChatSendMsgSkinButton extends Button implements SkinAware {

	/**
	 * When false, drawableStateChanged keeps alpha at 1.0 in every state.
	 */
	public boolean dimWhenPressed = true;

	private ColorFilter colorFilter;
	private Drawable background;

	public ChatSendMsgSkinButton(Context context) {
		super(context);
	}

	public ChatSendMsgSkinButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatSendMsgSkinButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 控件背景、颜色 缓存
	 */
	private void cacheBackgroundAndFilter() {
		this.background = getBackground();
		int currentSkinColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		colorFilter = SkinEngine.getInstance().createTintFilter(currentSkinColor);
	}

	/**
	 * 应用颜色
	 */
	private void applyColorFilter() {
		if (background == null) {
			return;
		}
		// mutate gives this view its own drawable state, so the filter does not reach other views
		// using the same resource.
		background = background.mutate();
		background.setColorFilter(colorFilter);
	}

	/**
	 * 换肤
	 */
	@Override
	public void applySkin() {
		if (isClickable()) {// 只处理可点击的按钮
			cacheBackgroundAndFilter();
			applyColorFilter();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (dimWhenPressed && isClickable()) {
			setAlpha((isPressed() || isFocused() || isSelected()) ? 0.3f : 1.0f);
		} else {
			setAlpha(1.0f);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		// Returning early on an unchanged value avoids reloading the background resource and
		// retinting on redundant calls.
		if (clickable == this.isClickable()) {
			return;
		}
		super.setClickable(clickable);
		updateBackgroundForClickable();
	}

	private void updateBackgroundForClickable() {
		if (isClickable()) {
			setBackgroundResource(R.drawable.kg_chat_btn_solid_corner);
			applySkin();
		} else {
			setBackgroundResource(R.drawable.kg_chat_btn_unclickable_solid_corner);
		}
	}
}
