package com.zaltatro.common.userCenter;

/**
 * The server's current follow and friends list versions; status 1 when both were read.
 */
public class FollowVersionResult {
    private int status;
    private int followVer;
    private int friendsVer;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFollowVer(int followVer) {
        this.followVer = followVer;
    }

    public int getFriendsVer() {
        return friendsVer;
    }

    public void setFriendsVer(int friendsVer) {
        this.friendsVer = friendsVer;
    }
}
