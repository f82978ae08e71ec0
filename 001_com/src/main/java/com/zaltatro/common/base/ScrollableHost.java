package com.zaltatro.common.base;

/**
 * A page that scrolls its own content sideways, so it is its own top page for the framework's
 * ignored views. It may hear the slide of its content: the fractions moved, the state and the
 * slide factor, and when a slide starts and ends.
 */
public interface ScrollableHost {

    default void onScrolled(float percentX, float percentY, float ignoreInterval, int state, float factor) {
    }

    default void onScrollStarted(int position) {
    }

    default void onScrollFinished(int position) {
    }
}
