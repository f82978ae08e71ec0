/*
 * Tells the user their group has been frozen. parseBody reads the group id, and buildMessage
 * returns one sentence with the group name's range in nameSpans. The constructor prepares the
 * activate button.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群被冻结
 */
public class EntityGroupFreeze extends KuqunNotifyEntityBase {
    private int groupId;
    private List<int[]> nameSpans;
    private Label activateButton;
    /**
     * Field initializers run after super(entity) returns and before the constructor body, so
     * initActivateButton sees true here.
     */
    private boolean activatable = true; //群是否可激活

    public EntityGroupFreeze(MsgEntity entity) {
        super(entity);
        initActivateButton();
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            groupId = jsonObject.getInt("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();
        String groupName = getGroupName();
        // The name follows 群 and the quote, so it starts at index 2.
        nameSpans.add(new int[]{2, 2 + groupName.length()});
        String message = "群\"" + groupName + "\"已被冻结，快去激活它吧！";
        return new String[]{message};
    }

    private void initActivateButton() {
        // The flag sets both the text and whether the label is enabled: true gives an enabled 去激活,
        // false a disabled 已激活.
        activateButton = new Label(activatable ? "去激活" : "已激活", activatable) {
        };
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
