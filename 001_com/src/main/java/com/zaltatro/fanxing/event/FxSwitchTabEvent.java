package com.zaltatro.fanxing.event;

/**
 * Asks the watch page to switch to the tab with the given tag (e.g. "shortvideo").
 */
public class FxSwitchTabEvent {

    public final String tag;

    public FxSwitchTabEvent(String tag) {
        this.tag = tag;
    }
}
