/*
 * Reports the review result of a song request. parseBody reads the requester and the state.
 * getDisplayText names the requester, using 你 for the logged-in user, and says the request passed
 * only when state is 2. buildMessage returns no lines, and no group id is attached.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点歌成功
 */

public class EntityContriSuc extends KuqunNotifyEntityBase {
    private long userId;
    private int state;

    public EntityContriSuc(MsgEntity msgEntity) {
        super(msgEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            userId = jsonObject.optLong("userid");
            // getInt throws when state is missing, which leaves state 0, shown as not passed.
            state = jsonObject.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        return new String[0];
    }

    @Override
    public String getDisplayText() {
        String object = userId == UserVipHelper.getLoginUserId() ? "你" : getDisplayName();
        // Only state 2 counts as passed; every other value, including 0, gives 未.
        return object + "的点歌" + (state == 2 ? "已" : "未") + "通过审核。";
    }

    @Override
    public long getExtraId() {
        return userId;
    }

    @Override
    public int getGroupId() {
        return 0;
    }
}
