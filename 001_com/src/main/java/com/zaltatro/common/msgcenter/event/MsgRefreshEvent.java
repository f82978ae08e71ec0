package com.zaltatro.common.msgcenter.event;

/** Asks the message centre to refresh its entries; the flag says whether they are to be shown. */
public class MsgRefreshEvent {

    public final boolean show;

    public MsgRefreshEvent(boolean show) {
        this.show = show;
    }
}
