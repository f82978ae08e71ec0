package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.player.widget.PlayerImageButton;

/**
 * The player's previous and next buttons: player image buttons whose icon is tinted in the
 * player's button colour.
 */
public class CtrlRepeatingBtn extends PlayerImageButton {

    public CtrlRepeatingBtn(Context context) {
        super(context);
    }

    public CtrlRepeatingBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtrlRepeatingBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        setColorFilter(color);
    }
}
