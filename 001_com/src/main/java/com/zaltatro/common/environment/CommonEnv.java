package com.zaltatro.common.environment;

/**
 * App environment holder: which page is shown and in what state, the player's state and the
 * signed-in user's hi-fi VIP state, kept for the running process.
 */
public class CommonEnv {

    /** Page id of the player, passed to {@link #setPageState(int, int)}. */
    public static final int PLAYER_PAGE = 1;

    private static final android.util.SparseIntArray pageStates = new android.util.SparseIntArray();
    private static volatile int playerState;
    private static volatile boolean hifiVip;
    private static volatile long hifiVipExpire;
    private static volatile int hifiVipLevel;

    /** Stores a page's state (1 shown, 0 left) under the page id. */
    public static void setPageState(int state, int page) {
        synchronized (pageStates) {
            pageStates.put(page, state);
        }
    }

    public static void setPlayerState(int state) {
        playerState = state;
    }

    public static void setHifiVip(boolean vip) {
        hifiVip = vip;
    }

    public static void setHifiVipExpire(long expire) {
        hifiVipExpire = expire;
    }

    public static void setHifiVipLevel(int level) {
        hifiVipLevel = level;
    }

    /** The push channel's user type, the same value the push requests send as "utype". */
    public static int getPushUserType() {
        return UserVipHelper.getUserType();
    }
}
