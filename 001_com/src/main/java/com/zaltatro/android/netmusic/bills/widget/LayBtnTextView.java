package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGTransTextView;

/**
 * A button of a list detail's action bar (collect, comment, play, download): a text that turns
 * translucent while pressed as long as the action is available.
 */
public class LayBtnTextView extends KGTransTextView {

    public LayBtnTextView(Context context) {
        super(context);
    }

    public LayBtnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayBtnTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether a press shows: off for an action that is not available now. */
    public void setIsPressTrans(boolean isPressTrans) {
        setEnableTrans(isPressTrans);
    }
}
