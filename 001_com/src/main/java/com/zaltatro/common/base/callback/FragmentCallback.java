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

    /** A page's own callback hook (the FM play page declares it); pages without one keep this no-op. */
    default void onCallback() {
    }
}
