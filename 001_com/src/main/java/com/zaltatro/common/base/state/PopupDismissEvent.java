package com.zaltatro.common.base.state;

/**
 * Posted on the EventBus when the open popups must close (the page under them changes); each
 * popup that receives it dismisses itself.
 */
public class PopupDismissEvent {
}
