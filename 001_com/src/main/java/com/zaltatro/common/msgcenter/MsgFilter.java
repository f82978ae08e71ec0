package com.zaltatro.common.msgcenter;

import com.zaltatro.common.msgcenter.entity.MsgTypes;

/**
 * Tells the message centre's conversations apart by their tag.
 */
public class MsgFilter {

    /** The prefix of MsgEntity.makeGfmTag. */
    private static final String GFM_TAG_PREFIX = "gfm:";

    /** A group (kuqun) chat: its tag is "gfm:" and the group id. */
    public static boolean isKuqunMsgTag(String tag) {
        return tag != null && tag.startsWith(GFM_TAG_PREFIX);
    }

    /**
     * A comment or like under one of the old tags that MsgDao.migrateOldCommentMsgs moves to
     * "comments" and "star"; such messages are no longer taken in.
     */
    public static boolean isFilterOldMsg(String tag) {
        return MsgTypes.U_COMMENTS.equals(tag) || MsgTypes.K_REVIEW.equals(tag) || MsgTypes.K_STAR.equals(tag);
    }

    /** A comment or like under the tags that the old comment tags were moved to. */
    public static boolean isNewCommentMsg(String tag) {
        return MsgTypes.COMMENTS.equals(tag) || MsgTypes.STAR.equals(tag);
    }

    /** One of the app's own notification accounts (MsgTypes.viperHifiKeys). */
    public static boolean isViperMsgTag(String tag) {
        if (tag == null) {
            return false;
        }
        for (String key : MsgTypes.viperHifiKeys) {
            if (key.equals(tag)) {
                return true;
            }
        }
        return false;
    }
}
