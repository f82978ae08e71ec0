package com.zaltatro.common.msgcenter.core;

import android.content.Context;
import android.util.Pair;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.store.MsgDao;

import java.util.List;

/**
 * The messages kept on the device: deletes single messages, a group's messages or all of the
 * user's conversations, and cleans out rows that belong to no user.
 */
public class MsgLocalStore {

    private static final MsgLocalStore INSTANCE = new MsgLocalStore();

    public static MsgLocalStore getInstance() {
        return INSTANCE;
    }

    /** Drops the message and conversation rows that belong to no user (myuid 0). */
    public void clear() {
        MsgDao.clearInvalidCon();
        MsgDao.clearInvalidMsgs();
    }

    /** Marks the message deleted for its owner. */
    public boolean delete(MsgEntity entity) {
        return entity != null && MsgDao.deleteMsg(entity.myuid, entity.tag, entity.msgid);
    }

    /** Marks all messages of the group ("gfm:" tag) deleted for the user. */
    public boolean deleteGroupMsgs(long groupId, long uid) {
        return MsgDao.deleteAllMsgs(uid, MsgEntity.makeGfmTag((int) groupId));
    }

    /** Deletes every conversation of the logged-in user; false when the list cannot be read. */
    public boolean clearAll(Context context) {
        long uid = UserVipHelper.getLoginUserId();
        List<Pair<MsgEntity, Integer>> conversations = MsgDao.getConversationList(uid, false);
        if (conversations == null) {
            return false;
        }
        for (Pair<MsgEntity, Integer> conversation : conversations) {
            MsgDao.deleteConversation(conversation.first.tag, uid);
        }
        return true;
    }
}
