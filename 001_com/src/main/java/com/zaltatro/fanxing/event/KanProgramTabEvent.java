package com.zaltatro.fanxing.event;

/**
 * Asks the main frame to show the watch page on its programme tab.
 */
public class KanProgramTabEvent {
}
