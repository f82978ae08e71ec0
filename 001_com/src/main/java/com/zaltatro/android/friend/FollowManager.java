package com.zaltatro.android.friend;

import android.os.Bundle;

import com.zaltatro.android.userCenter.OherFollowListFragment;
import com.zaltatro.android.userCenter.OtherFansListFragment;
import com.zaltatro.android.userCenter.guestpage.GuestFriendFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;

/**
 * Opens the logged-in user's own relation lists: tab 0 friends, 1 follows, 2 fans.
 */
public class FollowManager {
    public static final int TAB_FRIENDS = 0;
    public static final int TAB_FOLLOWS = 1;
    public static final int TAB_FANS = 2;

    private static final FollowManager INSTANCE = new FollowManager();

    public static FollowManager getInstance() {
        return INSTANCE;
    }

    public void openList(int tab) {
        showFollowList(tab, 0);
    }

    /** source goes to the list's requests (see the list fragments' "source" argument). */
    public void showFollowList(int tab, int source) {
        Bundle args = new Bundle();
        args.putLong("user_id", UserVipHelper.getLoginUserId());
        args.putInt("source", source);
        if (tab == TAB_FANS) {
            FragmentLauncher.startFragment(OtherFansListFragment.class, args);
        } else if (tab == TAB_FOLLOWS) {
            FragmentLauncher.startFragment(OherFollowListFragment.class, args);
        } else {
            FragmentLauncher.startFragment(GuestFriendFragment.class, args);
        }
    }
}
