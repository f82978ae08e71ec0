package com.zaltatro.android.app.deskwidget.floatball;

/**
 * What the float ball views tell their controller. The music-identify ball (FloatBallController)
 * and the USB-audio ball (UsbFloatBallController) each take the hooks of their own views; every
 * hook does nothing unless the controller takes it.
 */
public interface FloatBallListener {

    /** The ball was tapped: show the main view. */
    default void onShowMainView() {
    }

    default void onMainViewHidden() {
    }

    default void onStartIdentify() {
    }

    default void onCancelIdentify() {
    }

    /** The identify animation of the ball has run its course. */
    default void onIdentifyEnd() {
    }

    default void onClose() {
    }

    default void onUpdate(int progress) {
    }

    default void onOpenDetail() {
    }

    default void onRetry() {
    }

    default void onMainBallRequested() {
    }

    default void onFloatBallRequested() {
    }

    default void onDestroy() {
    }

    default void onMoveStart() {
    }

    default void onMove(int dy) {
    }

    default void onMoveEnd() {
    }

    default void onExpand() {
    }

    default void onCollapse() {
    }
}
