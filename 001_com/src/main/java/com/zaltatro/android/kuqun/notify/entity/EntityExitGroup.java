/*
 * Reports a user leaving a group. For the logged-in user, the text tells leaving by choice
 * (msgtype 109) apart from being removed; for anyone else, it names who left. parseBody reads the
 * user and group ids, isSelf picks the wording, and buildMessage records the group name's range.
 * "gfm:"-tagged leave notices get a shorter display text.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 你已退出群(109)
 * 你被踢出群
 */

public class EntityExitGroup extends KuqunNotifyEntityBase {
    private long userId;
    private int groupId;
    private List<int[]> nameSpans;
    private Label rejoinButton = new Label("重新申请", true) {

    };

    public EntityExitGroup(MsgEntity msgEntity) {
        super(msgEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            userId = jsonObject.optLong("userid");
            groupId = jsonObject.getInt("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected boolean isSelf() {
        // A userId of 0, which optLong gives when userid is absent, never counts as self, even if
        // the login id is also 0.
        return userId != 0 && userId == UserVipHelper.getLoginUserId();
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();
        String groupName = getGroupName();
        String message;
        if (isSelf()) {
            // Any type other than 109 is worded as a removal.
            message = msgtype == 109 ? "你已退出群\"" : "你已被踢出群\"";
            // The span starts at the current message length: 6 for "你已退出群\"" and 7 for "你已被踢出群\"".
            nameSpans.add(new int[]{message.length(), message.length() + groupName.length()});
            message += groupName;
            message += "\"。";
        } else {
            // Here the prefix length depends on the display name: a 2-character name plus "退出了群\""
            // puts the group name at index 7.
            message = getDisplayName() + "退出了群\"";

            nameSpans.add(new int[]{message.length(), message.length() + groupName.length()});
            message += groupName;
            message += "\"。";
        }
        return new String[]{message};
    }

    @Override
    public String getDisplayText() {
        // Only a tagged notice of type 109 gets this text; removals and untagged notices use the
        // base text.
        if (tag != null && tag.startsWith("gfm:") && msgtype == 109) {
            return getDisplayName() + "已退出该群。";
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
        return userId;
    }
}
