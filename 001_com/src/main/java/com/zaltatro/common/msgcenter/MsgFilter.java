package com.zaltatro.common.msgcenter;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgTypes;

import java.util.Arrays;

/**
 * Tells the message centre's conversations apart by their tag.
 */
public class MsgFilter {

    /** The prefix of MsgEntity.makeGfmTag. */
    private static final String GFM_TAG_PREFIX = "gfm:";

    /**
     * The message types that this build shows, sorted for binarySearch: 0 (the message names no
     * type; music comments and likes say what they are by bztype and opt_type); the chat types
     * that ChatMsgAdapter has a handler for, with the types MsgViewTypes folds onto them (5, 201,
     * 202, 203/204, 208/209/211, 210, 213/217/220/221/222, 223, 250-255, 260, 261); the friend
     * request (501, AddFriendFragment); the KTV comment, forward and like messages
     * (MsgParserHelper.KTV_MSG_TYPES: 601, 603, 604, 605, 607); the K-song assistant's opus
     * notice (613) and the KTV live room notice (652) that MsgTextUtils and MsgNotifClickHandler
     * open.
     */
    private static final int[] LEGAL_MSG_TYPES = new int[]{
            0, 5, 201, 202, 203, 204, 208, 209, 210, 211, 213, 217, 220, 221, 222, 223,
            250, 251, 252, 253, 254, 255, 260, 261, 501, 601, 603, 604, 605, 607, 613, 652,
    };

    /** A message type that this build can show; any other gets the "not supported" notice. */
    public static boolean isMsgTypeLegal(int msgtype) {
        return Arrays.binarySearch(LEGAL_MSG_TYPES, msgtype) >= 0;
    }

    /**
     * A conversation tag that the message centre knows: a chat, group, singer or consumption key
     * (MsgTypes.isSocialType, isMchatKey, and the gfm_notify and kliveroom keys), an account that
     * MsgTypes titles or follows, or one of the app's own accounts.
     */
    public static boolean isMsgTagLeagal(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (MsgTypes.isSocialType(tag) || MsgTypes.isMchatKey(tag)
                || tag.startsWith(MsgTypes.GFM_NOTIFY + ":") || tag.startsWith(MsgTypes.K_LIVE_ROOM + ":")) {
            return true;
        }
        // getTypeTitle gives an unknown tag back unchanged.
        return !tag.equals(MsgTypes.getTypeTitle(tag)) || MsgTypes.isFollowSender(tag) || isViperMsgTag(tag);
    }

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
