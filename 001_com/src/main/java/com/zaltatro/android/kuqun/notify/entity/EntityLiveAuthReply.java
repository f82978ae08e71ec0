/*
 * Carries the result of a group certification review. parseBody reads the group id, the group
 * name, the content and the action. buildMessage shows the content unchanged as its only line, the
 * list text is fixed, and the extra id is the logged-in user.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酷群认证结果
 */

public class EntityLiveAuthReply extends KuqunNotifyEntityBase {
    private String groupName;
    private String content;
    private int groupId;
    private int action;

    public EntityLiveAuthReply(MsgEntity msgEntity) {
        super(msgEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // All four keys use throwing getters, so a missing key stops parsing and leaves every
            // later field at its default, content included.
            groupId = jsonObject.getInt("groupid");
            groupName = jsonObject.getString("groupname");
            content = jsonObject.getString("content");
            action = jsonObject.getInt("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        return new String[]{content};
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getExtraId() {
        // Taken from the current login, not from the body.
        return UserVipHelper.getLoginUserId();
    }

    @Override
    public String getDisplayText() {
        return "酷群认证结果";
    }
}
