package com.zaltatro.android.skin.event;

/**
 * Posted when no skin is stored on the device any more.
 */
public class ThemeEmptyEvent {
}
