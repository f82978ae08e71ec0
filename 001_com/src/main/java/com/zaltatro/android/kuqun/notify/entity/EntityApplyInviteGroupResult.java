/*
 * Reports how an invitee answered a group invitation; attitude 1 means accepted. parseBody stores
 * the logged-in user as userId next to the replier and inviter ids from JSON. buildMessage writes
 * a sentence to the inviter with ranges for the replier's name and the group. getDisplayText picks
 * its wording by whether the logged-in user is the inviter or the replier.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群申请邀请结果
 */

public class EntityApplyInviteGroupResult extends KuqunNotifyEntityBase {
    private long userId;
    private int groupId;
    private long replierId;
    private long inviterId;
    private int attitude;
    private List<int[]> nameSpans;
    private boolean isSelf = false;

    public EntityApplyInviteGroupResult(MsgEntity msgEntity) {
        super(msgEntity);
        // Compares the replier with the current login, so isSelf marks a notice about the user's
        // own answer.
        if (replierId == UserVipHelper.getLoginUserId()) {
            isSelf = true;
        }
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // userId is always the logged-in user rather than a value from the body, and it is set
            // only once the JSON parses.
            userId = UserVipHelper.getLoginUserId();
            replierId = jsonObject.optLong("replierid");
            // getLong throws when inviterid is missing, so groupId and attitude stay 0 while
            // replierId keeps its value.
            inviterId = jsonObject.getLong("inviterid");
            groupId = jsonObject.getInt("groupid");
            attitude = jsonObject.optInt("attitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();

        String nameStr = getDisplayName();
        // The display name opens the message, so its range is {0, name length}.
        nameSpans.add(new int[]{0, nameStr.length()});
        String message = nameStr;

        // Any attitude other than 1 reads as a refusal here, whereas getDisplayText handles only 0
        // and 1.
        message += (attitude == 1) ? "已同意" : "已拒绝";
        message += "你的加群邀请\r\n群：";
        // A placeholder with no range, so the group name's range is the third entry.
        nameSpans.add(null);
        String groupName = getGroupName();
        // The offset is counted before the name is appended. With a 3-character name, 3+3+6+2+2 =
        // 16 characters come first, so a 4-character group name gives {16, 20}.
        nameSpans.add(new int[]{message.length(), message.length() + groupName.length()});
        message += groupName;
        return new String[]{message};
    }

    @Override
    public String getDisplayText() {
        // The inviter is told whether the invitation was accepted, and the replier is told their
        // own choice. Other attitude values or other users fall through to the base text.
        if (userId == inviterId) {
            if (attitude == 0) {
                return "你的加群邀请被拒绝了";
            } else if (attitude == 1) {
                return "你的加群邀请被同意了";
            }
        } else if (userId == replierId) {
            if (attitude == 0) {
                return "你已拒绝加群邀请";
            } else if (attitude == 1) {
                return "你已同意加群邀请";
            }
        }
        return super.getDisplayText();
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getExtraId() {
        return replierId;
    }
}
