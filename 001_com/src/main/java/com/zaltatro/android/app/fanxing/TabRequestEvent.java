package com.zaltatro.android.app.fanxing;

/**
 * Asks the watch page to apply its saved default tab again, as long as the user has not moved.
 */
public class TabRequestEvent {
}
