package com.zaltatro.framework.share.dispatch;

import android.app.Activity;

import com.zaltatro.framework.share.entity.ShareList;

/**
 * Shares a list to a friend inside the app: the friend-list screen takes the list with the share
 * type that says what it is (2 a playlist, 4 an album).
 */
public class OtherShareDispatcher {

    public int shareType;
    private final Activity activity;

    public OtherShareDispatcher(Activity activity) {
        this.activity = activity;
    }

    /** Sets the share type for the list; a missing list cannot be shared. */
    public boolean canShare(ShareList list) {
        if (list == null || activity == null) {
            return false;
        }
        shareType = "album".equals(list.getType()) ? 4 : 2;
        return true;
    }
}
