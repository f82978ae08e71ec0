package com.zaltatro.ktv.android.event;

/**
 * EventBus event: the user's ktv zone has been seen, so the ktv home page hides its new-icon for
 * good.
 */
public class ZoneNewFlagEvent {
}
