package com.zaltatro.common.utils;

/**
 * The common parameter the share code hands to the avatar lookups: the client's version code,
 * which every request of the client carries.
 */
public class CommonParams {

    public static int getParams() {
        return DisplayUtils.getVersionCode();
    }
}
