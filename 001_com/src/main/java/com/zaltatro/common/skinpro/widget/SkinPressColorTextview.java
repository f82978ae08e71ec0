/*
 * A text view whose text color follows a skin color type normally and a fixed press color when
 * pressed, selected or focused. Its compound drawables are tinted the same way. applyTextColors
 * does all of this and runs on every drawable-state change, on setNormalColor and on applySkin; it
 * can also install a line-stroke background.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skin.SkinDrawables;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinPressColorTextview extends TextView implements SkinAware {
	private Drawable[] compoundDrawables;

	/**
	 * The skin color type for normal text: PRIMARY_TEXT until setNormalColor changes it.
	 */
	private SkinColorType normalColorType = SkinColorType.PRIMARY_TEXT;

	private int pressColor = Color.WHITE;

	private boolean needsStroke;

	public SkinPressColorTextview(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SkinPressColorTextview);
		// The press color defaults to white and the stroke to off when the attributes are absent.
		pressColor = array.getColor(ResourceIds.Styleable.SkinPressColorTextview_text_press_color, Color.WHITE);
		needsStroke = array.getBoolean(ResourceIds.Styleable.SkinPressColorTextview_text_need_sroke, false);
		array.recycle();
	}

	public SkinPressColorTextview(final Context context) {
		this(context, null);
	}

	public SkinPressColorTextview(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyTextColors();
	}

	/**
	 * Changing the type repaints at once using the current state.
	 */
	public void setNormalColor(final SkinColorType type) {
		normalColorType = type;
		applyTextColors();
	}

	private void applyTextColors() {
		final int normalColor = SkinEngine.getInstance().getColorByType(normalColorType);
		setTextColor((isPressed() || isSelected() || isFocused()) ? pressColor : normalColor);
		// When enabled, the stroke drawable is reinstalled on every state change, not just once.
		if (needsStroke) {
			setBackgroundDrawable(SkinDrawables.getLineStrokeDrawable());
		}
		compoundDrawables = getCompoundDrawables();
		for (final Drawable drawable : compoundDrawables) {
			if (drawable != null) {
				Drawable draw = drawable.mutate();
				// Idle icons use SECONDARY_TEXT rather than normalColorType, but pressed icons
				// share pressColor with the text.
				final int normalColor_icon = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
				final int pressColor_icon = pressColor;
				// A new tint filter is created for each drawable on each call.
				draw.setColorFilter(
						SkinEngine.getInstance().createTintFilter((isPressed() || isSelected() || isFocused()) ? pressColor_icon : normalColor_icon));
			}
		}
	}

	@Override
	public void applySkin() {
		applyTextColors();
	}
}
