package com.zaltatro.fanxing.event;

/**
 * Asks the watch page to show its live tab.
 */
public class KanLiveTabEvent {
}
