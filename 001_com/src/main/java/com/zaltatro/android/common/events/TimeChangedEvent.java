package com.zaltatro.android.common.events;

/**
 * Posted on EventBus when the system time or time zone changes, so time-limited settings are
 * checked again.
 */
public class TimeChangedEvent {
}
