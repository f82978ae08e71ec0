/*
 * Builds three kinds of group notice, chosen by msgtype: 113 for activation, 122 for unblocking,
 * and any other type for a level-up. parseBody reads the group id, plus the level for type 114 or
 * the activating user and nickname for type 113. The constructor then settles the nickname, and
 * buildMessage writes one sentence with the highlighted ranges in nameSpans.
 */
package com.zaltatro.android.kuqun.notify.entity;

import android.text.TextUtils;

import com.zaltatro.android.kuqun.kuqunchat.entities.KuQunMember;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.framework.database.MemberDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群激活提醒(113)
 * 群升级提醒(114)
 * GM解封提醒（122）
 */

public class EntityActiveUpgrade extends KuqunNotifyEntityBase {
    private int groupId;
    private int level; // 群升级时的群等级
    private long userId;
    private String nickname;

    private List<int[]> nameSpans;
    /**
     * Evaluated with the field initializers right after super(msgEntity). Activation (113) and
     * unblock (122) notices show 去聊天, and every other type shows 去看看.
     */
    private Label chatButton = new Label(!isActivated() && !isUnblocked() ? "去看看" : "去聊天", true) {

    };

    public EntityActiveUpgrade(MsgEntity msgEntity) {
        super(msgEntity);
        // For types other than 113, parseBody never sets userId, so the member lookup uses 0.
        resolveNickname();
    }

    private boolean isActivated() {
        return msgtype == 113;
    }

    private boolean isUnblocked() {
        return msgtype == 122;
    }

    private boolean isLevelUp() {
        return msgtype == 114;
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            groupId = jsonObject.getInt("groupid");
            if (isLevelUp()) {
                level = jsonObject.getInt("level");
            } else if (isActivated()) {
                // optLong gives 0 when userid is absent, whereas getString below throws and leaves
                // nickname unset.
                userId = jsonObject.optLong("userid");
                nickname = jsonObject.getString("nickname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the nickname in priority order: the stored member's non-empty nickname, then the one
     * from the body, then getDisplayName().
     */
    private void resolveNickname() {
        KuQunMember member = MemberDao.findMember(userId, groupId);
        if (member != null && !TextUtils.isEmpty(member.getNickname())) {
            nickname = member.getNickname();
        } else if (TextUtils.isEmpty(nickname)) {
            nickname = getDisplayName();
        }
    }

    @Override
    public String[] buildMessage() {
        String message;
        String groupName = getGroupName();
        nameSpans = new ArrayList<>();
        if (isActivated()) {
            message = "你的群\"" + groupName + "\"已经被";
            int len = message.length();
            message += nickname;
            message += "激活了，快去找老朋友聊天吧！";
            // One int[] holds two ranges, the group name and then the nickname. With a 2-character
            // group name, len = 4+2+4 = 10, so a 3-character nickname gives {4, 6, 10, 13}.
            nameSpans.add(new int[]{4, 4 + groupName.length(), len, len + nickname.length()});
        } else if (isUnblocked()) {
            message = "你的群\"" + groupName + "\"已经从小黑屋中解放出来啦，快去找老朋友聊天吧！";
            nameSpans.add(new int[]{4, 4 + groupName.length()});
        } else {
            // Reached for any type other than 113 and 122. The name follows 群 and the quote, so it
            // starts at index 2.
            message = "群\"" + groupName + "\"升级为lv" + level + "啦，继续加油吧。";
            nameSpans.add(new int[]{2, 2 + groupName.length()});
        }
        return new String[]{message};
    }

    @Override
    public String getDisplayText() {
        // Only a level-up whose tag starts with "gfm:" gets the short LV text; every other case
        // falls back to the base text.
        if (tag != null && tag.startsWith("gfm:") && isLevelUp()) {
            return "该群已升级到LV" + level + "。";
        } else {
            return super.getDisplayText();
        }
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getExtraId() {
        // userId is 0 unless parseBody read it for an activation.
        return userId;
    }
}
