/*
 * Serializable holder of what a chat screen needs about both users and an optional group, plus two
 * static parsers that pull the other user's id and an unread count out of chat id strings. The
 * constructors set only the own avatar, the target uid and the source; callers fill the other
 * public fields directly.
 */
package com.zaltatro.common.msgcenter.commonui;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserVipHelper;

import java.io.Serializable;

public class MsgChatDependInfo implements Serializable {

    /**
     * 我的头像path，即自己头像
     */
    public String myAvatarPath;
    /**
     * 我的头像url
     */
    public String myAvatarUrl;
    /**
     * 对方头像path
     */
    public String targetUserAvatarPath;
    /**
     * 对方头像url
     */
    public String targetUserAvatarUrl;
    /**
     * 对方昵称
     */
    public String targetUserNickName;
    /**
     * 群id
     */
    public int groupId;
    public String groupName;
    public long myUid;
    public long targetUid;
    public int sourceFrom = 0;
    public int extraFlag = 0;
    public int extraCount = 0;

    /**
     * Works like the four-argument constructor with no own avatar URL.
     */
    public MsgChatDependInfo(String avatarPath, long targetUid, int sourceFrom) {
        this(avatarPath, null, targetUid, sourceFrom);
    }

    public MsgChatDependInfo(String avatarPath, String urlpath,
                             long targetUid, int sourceFrom) {
        this.myAvatarPath = avatarPath;
        this.targetUid = targetUid;
        this.sourceFrom = sourceFrom;
        this.myAvatarUrl = urlpath;
    }

    @Override
    public String toString() {
        // The output leaves out extraFlag and extraCount.
        return "MsgChatDependInfo{" + "myAvatarPath='" + myAvatarPath + '\''
                + ", myAvatarUrl='" + myAvatarUrl + '\''
                + ", targetUserAvatarPath='" + targetUserAvatarPath + '\''
                + ", targetUserAvatarUrl='" + targetUserAvatarUrl + '\''
                + ", targetUsernickName=" + '\'' + targetUserNickName + '\''
                + ", mGroupId=" + '\'' + groupId
                + ", mGroupName=" + '\'' + groupName
                + ", myUid=" + myUid + ", targetUid=" + targetUid
                + ", sourceFrom=" + sourceFrom + '}';
    }

    /**
     * Takes the text after "chat:", splits it on "_" and returns the first id that differs from
     * the logged-in user. With login 100, "chat:100_200" gives 200, and "chat:100_100" gives 100
     * because both ids match. "chat:100", a non-numeric part such as "chat:100_x", null or empty
     * input all give 0.
     */
    public static long parseChatId(String nuqueChatId) {
        long loginUserId = UserVipHelper.getLoginUserId();

        long chatId = 0;
        if (!TextUtils.isEmpty(nuqueChatId)) {
            String[] idsString = nuqueChatId.substring(
                    nuqueChatId.indexOf("chat:") + 5).split("_");
            int loginUseridCount = 0;
            try {
                for (String s : idsString) {
                    long id = Long.parseLong(s);
                    if (id != loginUserId) {
                        chatId = Long.parseLong(s);
                        break;
                    }
                    loginUseridCount++;
                }
            } catch (NumberFormatException e) {
                chatId = 0;
                e.printStackTrace();
            }
            //如果是自己给自己发私信，chatid里就会出现两个loginUserid的id
            if (chatId == 0) {
                if (loginUseridCount == 2) {
                    chatId = loginUserId;
                }
            }
        }
        return chatId;
    }

    /**
     * Returns the number after "mchat:" when it parses as a positive int, so "mchat:5" gives 5;
     * zero, a negative or non-numeric value, null or empty input give 0.
     */
    public static int parseUnreadCount(String nuqueChatId) {
        int unReadCount = 0;
        if (!TextUtils.isEmpty(nuqueChatId)) {
            String unReadCountString = nuqueChatId.substring(nuqueChatId
                    .indexOf("mchat:") + 6);
            try {
                if (Integer.parseInt(unReadCountString) > 0) {
                    unReadCount = Integer.parseInt(unReadCountString);
                }
            } catch (NumberFormatException e) {
                unReadCount = 0;
                e.printStackTrace();
            }
        }
        return unReadCount;
    }
}
