package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.common.userCenter.FollowResult2;

/**
 * The outcome of a follow toggle: whether it was a follow (else an unfollow) and the server's answer.
 */
public class FollowResult {
    public boolean isFollow;
    public FollowResult2 fResult;
}
