package com.zaltatro.common.network.ipcheck;

import android.app.Activity;

/**
 * The event that IpCheckHelper.postForbiddenEvent posts when a forbidden IP stops a page: the
 * activity, the position that was asked for and an optional extra (none is passed).
 */
public class YoungModeHelper {

    public final Activity activity;
    public final int position;
    public final Object extra;

    public YoungModeHelper(Activity activity, int position, Object extra) {
        this.activity = activity;
        this.position = position;
        this.extra = extra;
    }
}
