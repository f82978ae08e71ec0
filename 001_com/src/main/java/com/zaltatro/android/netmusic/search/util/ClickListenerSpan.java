/*
 * Underlines its text on a fully transparent background and, when clicked, passes the click to an
 * optional listener, doing nothing when none is set.
 */
package com.zaltatro.android.netmusic.search.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickListenerSpan extends ClickableSpan {
	private View.OnClickListener mClick;

	public ClickListenerSpan() {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.bgColor = Color.parseColor("#00000000");
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View widget) {
		if (mClick != null) {
			mClick.onClick(widget);
		}
	}
}
