package com.zaltatro.common.base.callback;

import android.view.KeyEvent;

/**
 * Key events that the activity hands to the page on top first; true means the page used the
 * event.
 */
public interface FragmentCallback {

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);
}
