/*
 * Builds a report-outcome notice for a group. msgtype 119 gives the closed-for-severe-violation
 * text, and any other type, such as 159 from the factory, gives the warning text.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报通知
 *
 */
public class EntityReportNotify extends KuqunNotifyEntityBase {

    /**
     * 群Id
     */
    private int groupId;

    private String content;
    private List<int[]> highlightRanges;

    public EntityReportNotify(MsgEntity messageEntity) {
        super(messageEntity);
    }

    private boolean isSevereViolation() {
        // 严重违规
        return msgtype == 119;
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            groupId = obj.getInt("groupid");
            // getString throws when "content" is missing; groupId is already set by then, and
            // content is not used in the message.
            content = obj.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        highlightRanges = new ArrayList<>();
        String groupName = getGroupName();
        String msg;
        if (isSevereViolation()) {
            // Both branches start at 2, the one-character prefix plus the opening quote; a name
            // "Ab" gives {2, 4}.
            highlightRanges.add(new int[]{2, 2 + groupName.length()});
            msg = "群\"" + groupName + "\"经核查发现有严重违规信息，已被系统关闭。";
        } else {
            highlightRanges.add(new int[]{2, 2 + groupName.length()});
            msg = "群\"" + groupName + "\"经核查发现有违规信息，请群管人员做好审查工作，特此警告！";
        }
        return new String[]{msg};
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
