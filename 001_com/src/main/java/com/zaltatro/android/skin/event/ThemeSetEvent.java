package com.zaltatro.android.skin.event;

/**
 * A theme was set: screens that show the theme redraw.
 */
public class ThemeSetEvent {
}
