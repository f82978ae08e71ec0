package com.zaltatro.sdk.push.websocket.retry.event;

import android.text.TextUtils;

/**
 * The user the push connection is made for: id, token and user type.
 */
public class UserState {

    public final long uid;
    public final String token;
    public final int userType;

    public UserState(long uid, String token, int userType) {
        this.uid = uid;
        this.token = token;
        this.userType = userType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserState)) return false;
        UserState other = (UserState) o;
        return uid == other.uid && userType == other.userType && TextUtils.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32)) * 31 + userType;
    }
}
