package com.zaltatro.framework.netmusic.bills.singer2;

/**
 * The follow-state reply for one singer: the common status fields and is_follow (1 when the user
 * follows the singer).
 */
public class FocusStateResponse extends ResponseBean {
    private int isFollow;

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public boolean isFocused() {
        return isFollow == 1;
    }
}
