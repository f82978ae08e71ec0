package com.zaltatro.fanxing.follow;

import com.zaltatro.common.settings.CommonSettingPrefs;

/**
 * Marks the login user's follow list as changed after a follow went through: its stored version
 * is reset to 0, so the next follow-list load fetches it anew (as the guest page does when a
 * user's info changed).
 */
public class FollowStateNotifier {

    public static void notifyFollowChanged() {
        CommonSettingPrefs.getInstance().setFollowListVer(0L);
    }
}
