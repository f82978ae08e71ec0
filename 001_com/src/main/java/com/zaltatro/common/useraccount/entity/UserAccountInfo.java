package com.zaltatro.common.useraccount.entity;

/**
 * Posted on EventBus when the account's profile changed: type 1 avatar (code 100 when the
 * avatar file was only saved again), 2 nickname, 3 the nickname of the extra info, 4 grade. The
 * new nickname travels as nickname and value.
 */
public class UserAccountInfo {

    public final int type;
    public final int eventType;
    public final int code;
    public final String nickname;
    public final String value;

    public UserAccountInfo(int type) {
        this(type, 0, null);
    }

    public UserAccountInfo(int type, String nickname) {
        this(type, 0, nickname);
    }

    public UserAccountInfo(int type, int code) {
        this(type, code, null);
    }

    private UserAccountInfo(int type, int code, String nickname) {
        this.type = type;
        this.eventType = type;
        this.code = code;
        this.nickname = nickname;
        this.value = nickname;
    }
}
