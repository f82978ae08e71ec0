package com.zaltatro.ringtone.util;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;

/** Tells the ringtone pages that the user's ringtones changed. */
public final class RingtoneHelper {

    private RingtoneHelper() {
    }

    /**
     * The manage page redraws its rows ("ring.manage_notify"), as after a downloaded ringtone is
     * deleted, so a download just started shows there.
     */
    public static void refresh(Context context) {
        BroadcastUtils.send(new Intent("com.zaltatro.android.boss.ring.manage_notify"));
    }
}
