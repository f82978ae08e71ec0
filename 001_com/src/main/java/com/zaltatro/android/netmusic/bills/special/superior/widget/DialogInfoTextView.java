/*
 * AutoTextView preset for dialog text: 13sp, a translucent white color, 5dp of extra line spacing
 * and multiplier 1.0. It is applied after the base constructor's default style.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.utils.DeviceUtils;

public class DialogInfoTextView extends AutoTextView {
	
	
	public DialogInfoTextView(Context context) {
		super(context);
		initTextStyle();
	}

	public DialogInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTextStyle();
	}

	public DialogInfoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTextStyle();
	}

	private void initTextStyle() {
		setTextStyle(13, 0x99FFFFFF, DeviceUtils.dpToPx(getContext(), 5), 1.0f);
	}

}
