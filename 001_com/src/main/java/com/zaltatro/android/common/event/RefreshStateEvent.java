package com.zaltatro.android.common.event;

/** Asks the parental pattern state page to show the young mode's state again. */
public class RefreshStateEvent {
}
