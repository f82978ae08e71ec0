package com.zaltatro.ktv.android.common.user;

import com.zaltatro.common.environment.UserVipHelper;

/**
 * The karaoke (ktv) side's view of the user: the ktv player is the app's logged-in user, so the ids
 * and name come from the app's login; the flags tell whether the ktv module was loaded, entered and
 * is in use, and a login that the ktv server found expired ends the session.
 */
public class KtvUserSession {

    private static volatile boolean ktvLoaded;
    private static volatile boolean ktvEntered;
    private static volatile boolean active;

    /** The id of the login record (0 when no one is logged in). */
    public static long getPrimaryId() {
        return UserVipHelper.getLoginUserId();
    }

    /** The stored user id, used when the login record has none. */
    public static long getSecondaryId() {
        return UserVipHelper.getUserId();
    }

    public static long getUserId() {
        return UserVipHelper.getUserId();
    }

    /** The ktv player id; the player is the logged-in user. */
    public static long getPlayerId() {
        return getUserId();
    }

    public static String getUserName() {
        return UserVipHelper.getUserName();
    }

    public static boolean isLoggedIn() {
        return UserVipHelper.hasLoginUser();
    }

    public static void setKtvLoaded(boolean loaded) {
        ktvLoaded = loaded;
    }

    public static void setKtvEntered(boolean entered) {
        ktvEntered = entered;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /** The ktv server found the login expired: the ktv session is no longer in use. */
    public static void logout() {
        active = false;
    }
}
