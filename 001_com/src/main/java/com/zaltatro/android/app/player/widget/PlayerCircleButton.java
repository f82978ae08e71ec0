/*
 * Circle button that runs PlayerButtonStateHelper.applyState on itself after every drawable-state
 * refresh.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.CircleButton;

public class PlayerCircleButton extends CircleButton {
	
	public PlayerCircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PlayerCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		PlayerButtonStateHelper.applyState(this);
	}
	
}
