package com.zaltatro.android.common.event;

/** Asks the page that subscribes to it (the parental pattern setting page) to close. */
public class FinishPageEvent {
}
