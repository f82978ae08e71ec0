/*
 * Represents an invitation to join a group. parseBody reads the handled flag, the group id and the
 * inviter id, and the constructor records the login id and maps extraDone to state. buildMessage
 * writes the group name and the inviter on two lines, with a range for each in nameSpans. The list
 * display always shows a fixed new-invitation text.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群邀请
 */

public class EntityInviteApplyGroup extends KuqunNotifyEntityBase {
    private int groupId;
    private long inviterId;
    private int extraDone;
    private int defaultState = 0;
    private List<int[]> nameSpans;
    private String inviterName = "";

    private Label agreeButton = new Label("同意", true) {

    };

    private Label rejectButton = new Label("拒绝", true) {

    };

    private Label agreedButton = new Label("已同意", false) {

    };
    private Label rejectedButton = new Label("已拒绝", false) {

    };
    private Label joinedButton = new Label("已加入", false) {

    };

    /**
     * 0 means not yet answered; values 1, 2 and 3 are copied from extraDone, and any other value
     * keeps 0.
     */
    private int state = 0;

    private long selfId;

    public EntityInviteApplyGroup(MsgEntity msgEntity) {
        super(msgEntity);
        selfId = UserVipHelper.getLoginUserId();
        // extraDone holds the body's value here only if parseBody has already run when
        // super(msgEntity) returns.
        if (extraDone == 1) {
            state = 1;
        } else if (extraDone == 2) {
            state = 2;
        } else if (extraDone == 3) {
            state = 3;
        }
    }

    @Override
    public void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // optInt never throws, so extraDone is kept even when the following getInt fails on a
            // missing groupid.
            extraDone = jsonObject.optInt("extraDone");
            groupId = jsonObject.getInt("groupid");
            inviterId = jsonObject.optLong("inviterid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();
        String groupName = getGroupName();
        // "邀请您加群 \"" is seven characters including the space, so the group name starts at index 7.
        nameSpans.add(new int[]{7, 7 + groupName.length()});

        String message = "邀请您加群 \"" + groupName + "\"\r\n";
        message += "邀请人：";

        String inviterName = getDisplayName();
        // The offset is taken before appending. With a 2-character group name the text is
        // 7+2+1+2+4 = 16 characters long, so a 3-character inviter name gives {16, 19}.
        nameSpans.add(new int[]{message.length(), message.length() + inviterName.length()});
        message += inviterName;

        return new String[]{message};
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getExtraId() {
        return inviterId;
    }

    @Override
    public String getDisplayText() {
        return "你有新的加群邀请";
    }
}
