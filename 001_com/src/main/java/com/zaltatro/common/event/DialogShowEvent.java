package com.zaltatro.common.event;

/** Another dialog was shown over the main pages, so pages hold back dialogs of their own. */
public class DialogShowEvent {
}
