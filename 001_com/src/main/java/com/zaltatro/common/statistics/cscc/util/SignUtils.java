package com.zaltatro.common.statistics.cscc.util;

import com.zaltatro.common.utils.Md5Helper;

/**
 * The "m" signature that a request sends: the lower-case MD5 hex of the signed bytes (its values
 * followed by a fixed suffix), as the statistics tasks sign theirs (StartupTask, AppStartTask).
 */
public class SignUtils {

    /** Null data signs as the empty string. */
    public static String sign(byte[] data) {
        return Md5Helper.md5(data);
    }
}
