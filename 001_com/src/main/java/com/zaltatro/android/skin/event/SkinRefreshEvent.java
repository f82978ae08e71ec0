package com.zaltatro.android.skin.event;

/**
 * Posted when the skin backgrounds change, so the screens showing them load them again.
 */
public class SkinRefreshEvent {
}
