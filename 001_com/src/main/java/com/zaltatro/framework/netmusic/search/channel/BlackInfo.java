package com.zaltatro.framework.netmusic.search.channel;

/** Whether a search keyword is on the server's black list, and how it is blocked. */
public class BlackInfo {
    private boolean hasBlack;
    private boolean blocked;
    private int type;

    public void setHasBlack(boolean hasBlack) {
        this.hasBlack = hasBlack;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setType(int type) {
        this.type = type;
    }
}
