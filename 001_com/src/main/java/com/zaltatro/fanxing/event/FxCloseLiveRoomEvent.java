package com.zaltatro.fanxing.event;

/**
 * Posted on EventBus to ask the live module to close the live room it shows, before a
 * notification opens another page.
 */
public class FxCloseLiveRoomEvent {
}
