package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus when the remark name of a friend changed ("" when it was removed).
 */
public class NickNameEvent {

    public final long userId;
    public final String nickName;

    public NickNameEvent(long userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }
}
