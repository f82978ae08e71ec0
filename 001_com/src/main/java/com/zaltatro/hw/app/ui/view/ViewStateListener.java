package com.zaltatro.hw.app.ui.view;

/**
 * Told by a pager when its auto-scroll should pause (a finger is down) and resume.
 */
public interface ViewStateListener {
    public void startAutoScroll();

    public void stopAutoScroll();
}
