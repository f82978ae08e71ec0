package com.zaltatro.common.base;

/**
 * The playing bar as the screens around it see it: they tell it when the main page, the page in
 * front or its parent shows or hides, and ask whether it shows or block its touches.
 */
public interface PlayingBarVisibilityCallback {

    void onMainVisibilityChanged(boolean show);

    void onPageVisibilityChanged(boolean show);

    void onParentVisibilityChanged(boolean show);

    boolean isPlayingBarVisible();

    void setPlayingBarTouchBlocked(boolean show);
}
