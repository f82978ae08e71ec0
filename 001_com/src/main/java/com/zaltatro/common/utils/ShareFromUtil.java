package com.zaltatro.common.utils;

/**
 * Where a share comes from, as the share code tells the share service and the avatar lookup.
 */
public class ShareFromUtil {

    /** Shares started by this Android client. */
    public static final int SHARE_FROM_CLIENT = 1;

    public static int getShareFrom() {
        return SHARE_FROM_CLIENT;
    }
}
