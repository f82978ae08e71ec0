/*
 * Tells a reporting user what happened to the group they reported. parseBody reads the group id
 * and a result state, and buildMessage maps states 0, 1 and 2 to three fixed sentences containing
 * the group name, or the id when no group info is bound.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报回复通知
 *
 */
public class EntityReportReply extends KuqunNotifyEntityBase {

    @Override
    public String[] buildMessage() {
        highlightRanges = new ArrayList<>();
        String groupName = getGroupName();
        // States outside 0 to 2 return this empty string with no range recorded.
        String msg = "";
        // 举报结果，0没有违规信息，1有违规信息已对群管人员做出警告，2确有违法违规已被关闭
        if (state == 0) {
            // 6 is the length of the prefix through the opening quote; a five-character name gives
            // {6, 11}.
            highlightRanges.add(new int[]{6, 6 + groupName.length()});
            msg = "你举报的群\"" + groupName + "\"经核查没有违规信息，请核实后再举报。";
        } else if (state == 1) {
            highlightRanges.add(new int[]{6, 6 + groupName.length()});
            msg = "你举报的群\"" + groupName + "\"经核查确有违规信息，已对群管人员做出警告，感谢你的举报！";
        } else if (state == 2) {
            highlightRanges.add(new int[]{6, 6 + groupName.length()});
            msg = "你举报的群\"" + groupName + "\"经核查确有违法违规，已被关闭，感谢你的举报！";
        }
        return new String[]{msg};
    }


    /**
     * 群Id
     */
    private int groupId;

    private int state;

    private List<int[]> highlightRanges;

    public EntityReportReply(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            groupId = obj.getInt("groupid");
            // A missing "state" throws here after groupId is set, leaving state 0, which selects
            // the no-violation text.
            state = obj.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
