package com.zaltatro.android.userCenter.event;

/**
 * Tells the guest page's singing header to reload.
 */
public class GuestSingEvent {
}
