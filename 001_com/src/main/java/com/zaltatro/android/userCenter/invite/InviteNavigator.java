/*
 * Opens a user's profile from an invite contact or a fans entry. Both public methods drop null
 * input and pass a user id to navigateToUser, which opens the logged-in user's own center for
 * their own id and the general user center with gender and source uri for anyone else.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.database.contact.UserContact;

public final class InviteNavigator {

    /**
     * Any Throwable from navigation is swallowed and only logged in debug builds, so a failed jump
     * leaves the caller's screen unchanged.
     */
    private static void navigateToUser(DelegateFragment delegateFragment, long userId, int gender, String uri) {
        try {
            if (userId == UserVipHelper.getLoginUserId()) {
                UserCenterNavigator.openUserCenter(delegateFragment, uri);
            } else {
                NavigationUtils.startUserCenterWithSource(delegateFragment, userId,
                        gender, uri);
            }
        } catch (Throwable tr) {
            if (DebugLog.isDebug) {
                DebugLog.e(tr);
            }
        }
    }

    /**
     * A contact without a UserContact has no user id to open, so nothing happens.
     */
    public static void navigateToContact(DelegateFragment delegateFragment, ContactItem contact, int gender, String uri) {
        if (contact == null) {
            return;
        }
        UserContact info = contact.getUserContact();
        if (info == null) {
            return;
        }
        navigateToUser(delegateFragment, info.getUserId(), gender, uri);
    }

    public static void navigateToFans(DelegateFragment delegateFragment, FriendFansEntity entity, int gender, String uri) {
        if (entity == null) {
            return;
        }
        navigateToUser(delegateFragment, entity.uid, gender, uri);
    }
}
