/*
 * Tells the user their group was dissolved. parseBody reads the group id, and buildMessage returns
 * one sentence quoting the group name, with the name's range stored in nameSpans.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群解散
 */

public class EntityDissolve extends KuqunNotifyEntityBase {
    private int groupId;
    private List<int[]> nameSpans;

    public EntityDissolve(MsgEntity msgEntity) {
        super(msgEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A missing groupid throws and is only printed, leaving groupId 0.
            groupId = jsonObject.getInt("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();
        String groupName = getGroupName();
        // "你的群\"" is four characters, so a 5-character name gives {4, 9}.
        nameSpans.add(new int[]{4, 4 + groupName.length()});
        String message = "你的群\"" + groupName + "\"已经被解散。";
        return new String[]{message};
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
