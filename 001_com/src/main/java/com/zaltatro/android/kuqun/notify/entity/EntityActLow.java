/*
 * Turns a low group-activity notice into one line of text. parseBody reads the group id from the
 * JSON body. buildMessage writes a sentence around the group name and stores the character ranges
 * of the name and of the "低于3" phrase in nameSpans and levelSpans.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群活跃度低于3
 */

public class EntityActLow extends KuqunNotifyEntityBase {
    private int groupId;

    private List<int[]> nameSpans;
    private List<int[]> levelSpans;
    private Label lookButton = new Label("去看看", true) {

    };

    public EntityActLow(MsgEntity msgEntity) {
        super(msgEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // getInt throws on a missing or non-numeric groupid; the exception is only printed, so
            // groupId stays 0.
            groupId = jsonObject.getInt("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();
        levelSpans = new ArrayList<>();

        String groupName = getGroupName();
        // The name follows the two characters 群 and the opening quote, so a 3-character name gives
        // {2, 5}.
        nameSpans.add(new int[]{2, groupName.length() + 2});

        String message = "群\"" + groupName + "\"活跃度";
        // len marks where "低于3" begins: with a 3-character name the prefix is 2+3+1+3 = 9
        // characters, so levelSpans gets {9, 12}.
        int len = message.length();
        message += "低于3";
        levelSpans.add(new int[]{len, message.length()});
        message += "了，赶紧去看看吧！";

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
