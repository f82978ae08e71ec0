package com.zaltatro.common.msgcenter;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.store.MsgDao;

import java.util.List;

/**
 * What screens ask of the message manager about one tag's messages for the logged-in user: unread
 * counts, pages of messages, marking them read, done or deleted, and listening to new ones.
 */
public class MsgStatistics {
    /** the tag of grade-up messages */
    private static final String TAG_UPGRADE = "uupgrade";

    private static long uid() {
        return UserVipHelper.getUserId();
    }

    public static int getUnreadCount(String tag) {
        return MsgManager.getInstance().countUnread(uid(), new String[]{tag}, false, false);
    }

    /** The unread count of the tag; above 0 when there is news. */
    public static int count(String tag) {
        return getUnreadCount(tag);
    }

    /** Up to limit messages older than maxId (the newest ones for -1). */
    public static MsgListEntity getMsgList(String tag, long maxId, int limit) {
        return MsgManager.getInstance().getMsgList(tag, uid(), maxId, limit, false);
    }

    /** As getMsgList; with forcePull the server is asked even when the messages are stored. */
    public static MsgListEntity query(String tag, long maxId, int limit, boolean forcePull) {
        return MsgManager.getInstance().getMsgList(tag, uid(), maxId, limit, forcePull);
    }

    public static MsgListEntity loadList(String tag, long maxId, int limit, boolean forcePull) {
        return query(tag, maxId, limit, forcePull);
    }

    /** The grade-up messages of a user. */
    public static MsgListEntity queryMessages(String userId, long maxId, int limit) {
        return MsgManager.getInstance().getMsgList(TAG_UPGRADE, Long.parseLong(userId), maxId, limit, false);
    }

    /** The read state of a user's grade-up messages. */
    public static List<MsgExtra> queryExtras(String userId) {
        return MsgManager.getMsgExtras(Long.parseLong(userId), TAG_UPGRADE);
    }

    public static long getLastMsgId(String tag) {
        return MsgDao.getMaxMsgIdByTag(tag);
    }

    /** Marks the tag's messages read up to msgId (all stored ones for 0) and tells the server. */
    public static boolean markRead(long userId, String tag, long msgId) {
        return MsgManager.getInstance().markRead(userId, tag, msgId, true, true);
    }

    /** The user opened the message msgId (0: all) of the tag: it counts as read. */
    public static void record(String tag, long msgId) {
        markRead(uid(), tag, msgId);
    }

    /** The user has seen the tag's messages: none stays unread. */
    public static void clear(String tag, long msgId) {
        markRead(uid(), tag, msgId);
    }

    /** The user was shown the tag's news (e.g. the grade-up dialog): its messages count as read. */
    public static void report(String tag, long userId) {
        markRead(userId, tag, 0);
    }

    public static boolean markMsgDone(long userId, String tag, long msgId) {
        return MsgDao.markMsgDone(userId, tag, msgId);
    }

    public static boolean deleteMsg(long userId, String tag, long msgId) {
        return MsgDao.deleteMsg(userId, tag, msgId);
    }

    public static void register(String tag, MsgCallback callback) {
        MsgManager.getInstance().registerPushCallback(tag, callback);
    }

    public static void unregister(String tag, MsgCallback callback) {
        MsgManager.getInstance().unregisterPushCallback(tag, callback);
    }

    public static void registerListener(String tag, MsgCallback callback) {
        register(tag, callback);
    }

    public static void unregisterListener(String tag, MsgCallback callback) {
        unregister(tag, callback);
    }

    /** A user logged in: the message push starts for them. */
    public static void onLogin() {
        MsgManager.getInstance().startRealTimePush();
    }
}
