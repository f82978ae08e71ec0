/*
 * Notifies a user that admin rights in a group were granted or removed. The parsed user id doubles
 * as the extra id, so getDisplayName in the base falls back to it when no friend is bound.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员设置/ 取消
 *
 */
public class EntityRoleChange extends KuqunNotifyEntityBase {

    /**
     * 群Id
     */
    private int groupId;

    /**
     * 用户Id
     */
    private long userId;

    /**
     * 处理结果，0取消，1设置
     */
    private int action;

    private List<int[]> highlightRanges;

    public EntityRoleChange(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            groupId = obj.getInt("groupid");
            // optLong gives 0 when "userid" is absent, without stopping the parse.
            userId = obj.optLong("userid");
            // If "action" is missing, getInt throws and action stays 0, so the removal text is
            // built.
            action = obj.getInt("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String[] buildMessage() {
        highlightRanges = new ArrayList<>();
        String groupName = getGroupName();
        String msg = "";
        if (action == 1) {
            // 7 and 4 are the lengths of each text's prefix through the opening quote; a
            // three-character name in the grant text gives {7, 10}.
            highlightRanges.add(new int[]{7, 7 + groupName.length()});
            msg = "你已被设为群\"" + groupName + "\"的管理员。";
        } else if (action == 0) {
            highlightRanges.add(new int[]{4, 4 + groupName.length()});
            msg = "你在群\"" + groupName + "\"的管理员身份已经被取消。";
        }
        return new String[]{msg};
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
