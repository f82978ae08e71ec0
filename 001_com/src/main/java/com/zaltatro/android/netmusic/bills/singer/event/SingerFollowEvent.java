package com.zaltatro.android.netmusic.bills.singer.event;

/** Posted when the user followed or unfollowed a singer, and whether the singer's page did it. */
public class SingerFollowEvent {

    private boolean followed;
    private int singerId;
    private boolean fromDetail;

    public SingerFollowEvent(boolean followed) {
        this.followed = followed;
    }

    public int getSingerId() {
        return singerId;
    }

    /** Whether the singer is followed now. */
    public boolean isFocus() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public void setFromDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
    }
}
