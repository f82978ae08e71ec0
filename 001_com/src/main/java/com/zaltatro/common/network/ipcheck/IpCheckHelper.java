/*
 * Static shortcuts over what the IP check stores: reading the saved pass flag and region code, and
 * announcing a block either as a broadcast or as an EventBus event.
 */
package com.zaltatro.common.network.ipcheck;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;

import de.greenrobot.event.EventBus;

/**
 * IP校验帮助类
 */
public class IpCheckHelper {
    public static boolean isIpForbidden() {
        // Returns the flag that applyCheckResult sets from isAllowed, so it is true after a
        // passing check.
        return UserVipHelper.isFlag19();
    }

    public static boolean isFlagEnabled() {
        // True only when the stored region code, copied from the result flag, is exactly "1".
        return UserVipHelper.getAreaCode().equals("1");
    }

    public static void showForbiddenTip(int stat) {
        Intent i = new Intent("com.zaltatro.android.show_forbidden_tips");
        i.putExtra("forbidden_type", stat);
        BroadcastUtils.send(i);
    }

    public static void postForbiddenEvent(Activity activity, int position) {
        EventBus.getDefault().post(new YoungModeHelper(activity, position, null));
    }
}
