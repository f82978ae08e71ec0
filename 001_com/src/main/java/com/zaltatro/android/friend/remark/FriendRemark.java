package com.zaltatro.android.friend.remark;

/**
 * The remark name the user just gave a friend, so the lists that show the friend can show it
 * before they load again.
 */
public class FriendRemark {
    public final long userId;
    public final String remark;

    public FriendRemark(long userId, String remark) {
        this.userId = userId;
        this.remark = remark;
    }
}
