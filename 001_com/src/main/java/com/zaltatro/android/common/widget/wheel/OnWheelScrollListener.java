package com.zaltatro.android.common.widget.wheel;

/**
 * Hears a wheel start and finish scrolling; when it finishes, the wheel's current item is the one
 * it stopped on.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
