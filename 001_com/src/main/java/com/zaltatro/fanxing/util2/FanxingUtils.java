package com.zaltatro.fanxing.util2;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Small helpers shared by the live statistics calls.
 */
public class FanxingUtils {

    /**
     * The client part attached as the last parameter of fanxing statistics events: the app
     * version code as a string.
     */
    public static String getClientInfo(Context context) {
        return String.valueOf(DisplayUtils.getVersionCode(context));
    }
}
