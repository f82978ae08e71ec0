package com.zaltatro.common.useraccount.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Opens the account keyboard when a password field is touched, instead of the system keyboard.
 * imeAction and nextFocusId go to KeyboardUtil.showKeyboard; a further listener, if given, sees
 * the touch too and decides whether it is consumed.
 */
public class KeyboardTouchListener implements View.OnTouchListener {
    private final KeyboardUtil keyboardUtil;
    private final int imeAction;
    private final int nextFocusId;
    private final View.OnTouchListener next;

    public KeyboardTouchListener(KeyboardUtil keyboardUtil, int imeAction, int nextFocusId, View.OnTouchListener next) {
        this.keyboardUtil = keyboardUtil;
        this.imeAction = imeAction;
        this.nextFocusId = nextFocusId;
        this.next = next;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && keyboardUtil != null && v instanceof EditText) {
            keyboardUtil.showKeyboard((EditText) v, imeAction, nextFocusId);
        }
        return next != null && next.onTouch(v, event);
    }
}
