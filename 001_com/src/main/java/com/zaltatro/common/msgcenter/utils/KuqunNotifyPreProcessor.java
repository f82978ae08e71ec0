package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.msgcenter.entity.FriendBindable;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.friendstore.FriendTable;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The first pass over group (酷群) notices: each notice that names a user and has no profile for
 * him yet is bound to the profile the local friend store holds (listening mode's name and
 * picture). A user who is not stored stays unbound, and the notice shows his id. The groups are
 * bound afterwards by KuqunNotifyProcessor.
 */
public class KuqunNotifyPreProcessor {

    /** Friend store mode whose names are shown: listening. */
    private static final int MODE_LISTEN = 0;

    /**
     * With sync the notices are bound on the calling thread before this returns; otherwise on a
     * worker thread. done, when given, runs once they are bound.
     */
    public static void process(final List<? extends FriendBindable> notices, boolean sync, final Runnable done) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                bindFriends(notices);
                if (done != null) {
                    done.run();
                }
            }
        };
        if (sync) {
            work.run();
        } else {
            TaskExecutor.getInstance().execute(work);
        }
    }

    private static void bindFriends(List<? extends FriendBindable> notices) {
        if (notices == null || notices.isEmpty()) {
            return;
        }
        Set<Long> userIds = new HashSet<>();
        for (FriendBindable notice : notices) {
            if (notice != null && notice.isFriendMissing() && notice.getExtraId() > 0) {
                userIds.add(notice.getExtraId());
            }
        }
        List<FriendEntity> friends = FriendTable.queryFriends(userIds, MODE_LISTEN);
        if (friends == null || friends.isEmpty()) {
            return;
        }
        for (FriendBindable notice : notices) {
            if (notice == null || !notice.isFriendMissing()) {
                continue;
            }
            String userId = String.valueOf(notice.getExtraId());
            for (FriendEntity friend : friends) {
                if (userId.equals(friend.getUserId())) {
                    notice.setFriend(friend);
                    break;
                }
            }
        }
    }
}
