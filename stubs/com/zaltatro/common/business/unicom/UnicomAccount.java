// Stand-in for the carrier's (China Unicom) ringtone sign-in account: the carrier sign-in service
// can't be had, so no user is ever signed in (empty user id and key).
package com.zaltatro.common.business.unicom;

public class UnicomAccount {

    private static final UnicomAccount INSTANCE = new UnicomAccount();

    public static UnicomAccount getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return "";
    }

    public String getUserKey() {
        return "";
    }
}
