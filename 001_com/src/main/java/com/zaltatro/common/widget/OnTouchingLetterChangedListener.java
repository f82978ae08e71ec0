package com.zaltatro.common.widget;

/**
 * Hears a finger on a letter index: each letter it moves onto, and when it lifts.
 */
public interface OnTouchingLetterChangedListener {

    void onTouchingLetterChanged(String letter);

    default void onTouchUp() {
    }
}
