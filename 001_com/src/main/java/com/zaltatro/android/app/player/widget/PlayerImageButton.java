/*
 * Image button that runs PlayerButtonStateHelper.applyState on itself each time its drawable state
 * is refreshed.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class PlayerImageButton extends ImageButton {
	
	public PlayerImageButton(Context context) {
		super(context);
	}
    
    public PlayerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public PlayerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	@Override
	public void refreshDrawableState() {
		// Super runs first, so the helper works on the updated drawable state.
		super.refreshDrawableState();
		PlayerButtonStateHelper.applyState(this);
	}

}
