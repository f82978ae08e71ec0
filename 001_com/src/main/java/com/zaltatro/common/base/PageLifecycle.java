package com.zaltatro.common.base;

/**
 * A tab page that its container tells when its tab is selected (refreshOnEntry: the page loads what
 * it shows), when the skin changed (onFragmentShow: the page refreshes its views), when it stops,
 * when the container's own page state changes (1: the container is the selected main tab), when
 * the container pauses and resumes, and when the title bar was double-tapped (scroll back to the
 * top).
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

    default void refreshOnEntry() {
    }

    /** The title bar was double-tapped: back to the top. */
    default void scrollToTop() {
    }

    /** The container's page state changed (1: the container is the selected main tab). */
    default void onMainTabChanged(int state) {
    }

    /** The container's page pauses while this tab is showing. */
    default void onMainTabPause() {
    }

    /** The container's page resumes while this tab is showing. */
    default void onMainTabResume() {
    }
}
