/*
 * Parses a group-creation result notice whose message line is the server-built "content_v2".
 * getDisplayText replaces that line with a fixed rejection sentence naming the group when state is
 * 1.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityNewGroupResult extends KuqunNotifyEntityBase {

    /**
     * 群Id
     */
    private int groupId;

    /**
     * 审核理由
     */
    private String content;

    private int state;

    private String contentV2;


    public EntityNewGroupResult(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            content = obj.optString("content");
            groupId = obj.optInt("groupid");
            state = obj.optInt("state");
            contentV2 = obj.optString("content_v2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String[] buildMessage() {
        return new String[]{contentV2};
    }

    @Override
    public String getDisplayText() {
        if (state == 1) {
            return "群“" + getGroupName() + "“审核不通过。";
        }
        // Any other state, including 0 from a missing "state" key, shows contentV2, or "" if it is
        // null.
        return super.getDisplayText();
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getExtraId() {
        return 0;
    }
}
