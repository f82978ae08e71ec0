/*
 * Reports the outcome of a request to join a group: msgtype 107 means accepted, and any other type
 * means rejected. parseBody reads the applicant and group ids, and buildMessage writes one
 * sentence with the group name's range in nameSpans. For "gfm:"-tagged notices, getDisplayText and
 * isFriendMissing depend on whether the applicant is the logged-in user.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群申请结果(同意)(107)
 * 群申请结果(拒绝)
 */

public class EntityApplyGroupResult extends KuqunNotifyEntityBase {
    private boolean accepted;
    private boolean otherUser = false;
    private long userId;
    private int groupId;
    private List<int[]> nameSpans;
    private Label viewButton = new Label("去看看", true) {

    };

    public EntityApplyGroupResult(MsgEntity msgEntity) {
        super(msgEntity);
        accepted = msgEntity.msgtype == 107;
        // getExtraId returns userId, so this flags a notice about someone other than the logged-in
        // user.
        if (getExtraId() != UserVipHelper.getLoginUserId()) {
            otherUser = true;
        }
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            userId = jsonObject.optLong("userid");
            // A missing groupid throws after userId has been read, so groupId alone stays 0.
            groupId = jsonObject.getInt("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFriendMissing() {
        // True only for a "gfm:"-tagged notice about a user other than the logged-in one.
        return tag != null && tag.startsWith("gfm:") && userId != UserVipHelper.getLoginUserId();
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();
        String groupName = getGroupName();
        // "你加入群\"" is five characters, so the group name begins at index 5.
        nameSpans.add(new int[]{5, 5 + groupName.length()});
        String message = "你加入群\"" + groupName;
        message += "\"的申请已被";
        message += accepted ? "同意。" : "拒绝。";
        return new String[]{message};
    }

    @Override
    public String getDisplayText() {
        // Tagged notices get their own text: a greeting prompt when the applicant is the logged-in
        // user, otherwise an announcement naming the new member.
        if(tag != null && tag.startsWith("gfm:")){
            if (userId == UserVipHelper.getLoginUserId()){
                return "你已成为该群成员，快来打个招呼吧。";
            }
            return getDisplayName() + " 已加入本群，大家欢迎！";
        }
        return super.getDisplayText();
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
