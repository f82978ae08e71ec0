package com.zaltatro.android.share.countersign.event;

/**
 * Tells the player screen about the promoting share prompt; show is handed to
 * showPromotingShare.
 */
public class ShareEvent {
    private final boolean show;

    public ShareEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
