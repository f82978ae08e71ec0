/*
 * A comment icon-text label that can draw a pill-shaped fill behind its content and restyle itself
 * as a reply button. setBackgroundShowed turns the padding and the pill on or off. The pill uses
 * the XML custom colour if one was given, otherwise a faint BASIC_WIDGET skin colour refreshed in
 * applySkin. In reply mode, a press either fades the view (pill shown) or paints a translucent
 * text-coloured background (no pill), and the normal text colour becomes a translucent
 * SECONDARY_TEXT.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class CmtReplyView extends CommentReplyIconText {

	private boolean isReply = false;

	// 背景色drawable的颜色
	private int bgColor = 0;
	// 是否为背景显示
	private boolean backgroundShowed = false;
	// 绘制背景的Paint
	private Paint paint = null;

	// 自定义颜色
	private Integer customColor = null;

	/**
	 * Pill padding in pixels, converted from 8dp and 6dp through the application context when the
	 * view is constructed.
	 */
	private int paddingHorizontal = DisplayUtils.dip2px(KGApplication.getContext(), 8);

	private int paddingVertical = DisplayUtils.dip2px(KGApplication.getContext(), 6);

	public CmtReplyView(Context context) {
		super(context);
		applyAttributes(null);
	}

	public CmtReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);

	}

	public CmtReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = getResources().obtainAttributes(attrs, R.styleable.CmtReplyView);
		if (a == null) {
			return;
		}
		// Index 0 is the first CmtReplyView styleable attribute. A colour of 0 counts as "no
		// custom colour", so fully transparent black cannot be chosen.
		int customColor = a.getColor(0, 0);
		if (customColor != 0) {
			this.customColor = customColor;
		}
		a.recycle();

	}

	/**
	 * Reports whether the pill background is shown; refreshDrawableState uses this to pick the
	 * pressed effect.
	 */
	public boolean loadArrowDrawable() {
		return backgroundShowed;
	}



	public void setBackgroundShowed(boolean backgroundShowed) {
		if (backgroundShowed) {
			setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		} else {
			setPadding(0, 0, 0, 0);
		}
		this.backgroundShowed = backgroundShowed;
		invalidate();
	}


	@Override
	public void draw(Canvas canvas) {
		// 绘制的时候如果是背景显示的，则在背景上首先绘制一个背景
		if (backgroundShowed) {
			if (paint == null) {
				paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
			}
			paint.setColor(customColor == null ? bgColor  : customColor);
			// The corner radius is half the height, which gives fully rounded ends. The fill is
			// drawn before super.draw, so text and icons sit on top of it.
			canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), canvas.getHeight() / 2, canvas.getHeight() / 2, paint);
		}
		super.draw(canvas);
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		if (isReply) {
			// 是否显示圆角背景
			if (loadArrowDrawable()) {
				if (isPressed()) {
					this.setAlpha(0.4f);
				} else {
					this.setAlpha(1.0f);
				}
			} else {
				if (isPressed()) {
					// Pressed without the pill, the view gets a background from
					// SkinColors.setAlpha applied to the text colour; on release the background is
					// cleared to 0.
					setBackgroundColor(SkinColors.setAlpha(getCurrentTextColor(), 76));
				} else {
					setBackgroundColor(0);
				}
			}
		}
	}

	@Override
	public void applySkin() {
        if (!skinEnabled) return;
		super.applySkin();

		// Recomputed on each skin change, and an existing paint is updated too. In draw, a
		// customColor still takes precedence over this value.
		bgColor = SkinColors.setAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), 15);

		if (paint != null) {
			paint.setColor(bgColor);
		}
		invalidate();
	}

	@Override
	public int getNormalColor() {
		if (!isReply) {
			return super.getNormalColor();
		}
		return SkinColors.setAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT), 214);
	}

	public void setIsReplyView(boolean isReplyView) {
		isReply = isReplyView;
		// Calls applySkin right away so the skin-derived colours match the new mode.
		applySkin();
	}

}
