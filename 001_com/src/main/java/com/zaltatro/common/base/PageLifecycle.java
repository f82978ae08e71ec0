package com.zaltatro.common.base;

/**
 * A tab page that its container tells when it shows, hides, stops, when the container's own page
 * state changes (1: the container is the selected main tab), when its tab ids should be built and
 * when the title bar was double-tapped (scroll back to the top).
 */
public interface PageLifecycle {

    default void onFragmentShow() {
    }

    default void onFragmentHide() {
    }

    default void onFragmentStop() {
    }

    default void onPageStateChanged(int state) {
    }

    default void buildTabIds() {
    }

    default void onTopDoubleClick() {
    }
}
