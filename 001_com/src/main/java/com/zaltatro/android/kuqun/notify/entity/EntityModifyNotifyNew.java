/*
 * Parses the newer profile-review notice, whose display text arrives ready-made in "content_v2",
 * so buildMessage returns that string as the single message line.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群资料审核结果通知
 */
public class EntityModifyNotifyNew extends KuqunNotifyEntityBase {

    /**
     * 群Id
     */
    private int groupId;

    private int state;

    private String content;
    private String contentV2;

    public EntityModifyNotifyNew(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            // Every read uses opt*, so a missing key gives 0 or "" instead of throwing; only a
            // body that is not a JSON object reaches the catch.
            groupId = obj.optInt("groupid");
            content = obj.optString("content");
            state = obj.optInt("state");
            contentV2 = obj.optString("content_v2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String[] buildMessage() {
        // contentV2 is null only when parsing failed, and getDisplayText in the base then returns
        // "".
        return new String[]{contentV2};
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
