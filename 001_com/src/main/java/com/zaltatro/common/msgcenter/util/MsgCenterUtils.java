package com.zaltatro.common.msgcenter.util;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The device values that the message centre's requests carry, and the user of its last pull.
 */
public class MsgCenterUtils {

    /** The user whose messages were pulled last; MsgPullApi sets it on each pull. */
    public static volatile long lastPullUid;

    /** The app's distribution channel ("chl"). */
    public static String getChannel() {
        return DisplayUtils.getChannelId(KGCommonApplication.getContext());
    }

    /** The device model ("machine"). */
    public static String getMachineId() {
        return DisplayUtils.getModel();
    }

    /** The app's install uuid, which names this device to the message service. */
    public static String getDeviceUuid() {
        return CommonSettingPrefs.getInstance().getUuid();
    }

    /**
     * Stores the unread fan and like counts (the marks the message centre shows); with
     * forgetUser, the user of the last pull is forgotten too, so the next pull starts anew.
     */
    public static void resetUnread(int fanCount, int likeCount, boolean forgetUser) {
        CommonSettingPrefs.getInstance().setUnreadMsgCount(fanCount, likeCount);
        if (forgetUser) {
            lastPullUid = 0;
        }
    }

    /**
     * Tells the screens that show the VIP state (they listen for the vip-music-state broadcast)
     * that it changed: when the type differs from the old one, or always with force.
     */
    public static void notifyVipTypeChanged(int oldType, int newType, boolean force) {
        if (force || oldType != newType) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.action_update_vipmusic_state"));
        }
    }

    /** The logged-in user's account type ("utype"), as the login stored it. */
    public static int getUserType() {
        return UserVipHelper.getUserType();
    }

    /** View visibility (View.VISIBLE, GONE...) of the message centre's entries, by their tag. */
    private static final java.util.Map<String, Integer> entryVisibility = new java.util.concurrent.ConcurrentHashMap<>();

    /** Shows or hides the message centre's entry of tag (e.g. "unc", the carrier free-flow one). */
    public static void setVisibility(String tag, int visibility) {
        if (tag != null) {
            entryVisibility.put(tag, visibility);
        }
    }
}
