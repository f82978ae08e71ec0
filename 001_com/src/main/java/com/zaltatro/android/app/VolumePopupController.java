/*
 * Volume popup contract: drop-down display, visibility, focus, key and level handling, and
 * receiver teardown.
 */
package com.zaltatro.android.app;

import android.view.View;

/**
 *  音量控制
 *
 */
public interface VolumePopupController {

    void showAsDropDown(View anchor, int xoff, int yoff);
    boolean isShowing();
    void unregisterReceiver();
    void setFocusable(boolean isFocused);
    void handleVolumeKeyEvent(int keyCode);
    void handleVolume(int currentVolume);
}
