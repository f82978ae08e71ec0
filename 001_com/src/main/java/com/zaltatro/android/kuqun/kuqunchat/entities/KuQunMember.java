package com.zaltatro.android.kuqun.kuqunchat.entities;

/**
 * A member of a kuqun group as a row of the local kuqun_member table gives it (one row per group
 * and member id); EntityActiveUpgrade prefers its nickname to the one in a notice's body.
 */
public class KuQunMember {
    private final String nickname;

    public KuQunMember(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
