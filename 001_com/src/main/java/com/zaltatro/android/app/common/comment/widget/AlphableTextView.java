/*
 * A TextView that tints each compound drawable with its text colour once inflated. It also fades
 * to 40% opacity while pressed and returns to full opacity otherwise.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class AlphableTextView extends TextView {
	public AlphableTextView(Context context) {
		super(context);
	}

	public AlphableTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphableTextView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs once, after XML inflation, so drawables set later in code are not tinted.
		// MULTIPLY keeps each icon's shape and shades it with the text colour current at that
		// moment.
		Drawable[] compoundDrawables = getCompoundDrawables();
		if (compoundDrawables != null && compoundDrawables.length > 0) {
			for(Drawable d: compoundDrawables) {
				if (d != null) {
					d.setColorFilter(new PorterDuffColorFilter(getCurrentTextColor(), PorterDuff.Mode.MULTIPLY));
				}
			}
		}
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// This is called on every drawable-state change, so alpha follows the pressed state and
		// overwrites any alpha set elsewhere.
		if (isPressed()) {
			setAlpha(0.4F);
		} else {
			setAlpha(1.0F);
		}
	}
}
