/*
 * Paints a fixed translucent black layer over this RelativeLayout's own drawing while it is
 * pressed, focused or selected. drawableStateChanged records the state in a flag and invalidates.
 * onDraw then fills the canvas with the overlay color after the normal drawing.
 */
package com.zaltatro.android.app.msgchat.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KGTransRelativeLayout extends RelativeLayout {

	private boolean pressed = false;
	private int overlayColor = 0;

	public KGTransRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOverlayColor(context);
	}

	public KGTransRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverlayColor(context);
	}

	public KGTransRelativeLayout(Context context) {
		super(context);
		initOverlayColor(context);
	}

	/**
	 * 初始化颜色
	 *
	 * @param context
	 */
	private void initOverlayColor(Context context) {
		// An alpha of 0x4c is 76 of 255, roughly 30% black.
		overlayColor = Color.parseColor("#4c000000");
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed() || isFocused() || isSelected()) {
			pressed = true;
			invalidate();
			return;
		} else {
			pressed = false;
			invalidate();
		}
		return;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The fill covers only what this view's onDraw produced, since a ViewGroup draws its
		// children after onDraw.
		if (pressed) {
			canvas.drawColor(overlayColor);
		}
	}
}
