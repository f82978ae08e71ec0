/*
 * Turns a group-profile review result into a one-line notice. The base constructor calls
 * parseBody, which reads the group id, the URL-decoded reason text and the review state.
 * buildMessage later picks one of three texts by state and records where the group name sits in
 * that text.
 */
package com.zaltatro.android.kuqun.notify.entity;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群资料审核结果通知
 *
 */
public class EntityModifyNotify extends KuqunNotifyEntityBase {

    /**
     * 群Id
     */
    private int groupId;


    private int state;

    private String content;
    /**
     * Each entry is a {start, end} character range of the group name in the built message, and the
     * list is recreated on every buildMessage call.
     */
    private List<int[]> highlightRanges;
    private List<int[]> extraRanges;
    private List<int[]> markRanges;
    private KuqunNotifyEntityBase.Label actionLabel = new KuqunNotifyEntityBase.Label("去修改", true) {
    };

    public EntityModifyNotify(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            // getInt throws when "groupid" is missing or not numeric, and the catch then leaves
            // content and state unset, so state stays 0 and the approved text is built.
            groupId = obj.getInt("groupid");
            content = obj.optString("content");
            // A missing "content" yields "" from optString, which decodes to "" and later selects
            // the fallback reason in the rejected text.
            content = URLDecoder.decode(content);
            if (msgtype == 120) { //msgtype为120时不读取state字段，固定按状态2处理
                state = 2;
            } else {
                state = obj.getInt("state");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String[] buildMessage() {
        highlightRanges = new ArrayList<>();
        extraRanges = new ArrayList<>();
        markRanges = new ArrayList<>();
        String groupName = getGroupName();

        //推送状态，0审核通过，1审核不通过，2存在违法违规信息
        String groupNameStr = "你的群\"";
        String msg = "";
        if (state == 0) {
            // Start 4 is the length of the prefix before the name, three characters plus the
            // opening quote; a name "Rock" gives {4, 8}.
            highlightRanges.add(new int[]{4, 4 + groupName.length()});
            msg = groupNameStr + groupName + "\"修改的群资料已被审核通过。";
        } else if (state == 1) {
            highlightRanges.add(new int[]{4, 4 + groupName.length()});
            msg = groupNameStr + groupName + "\"审核不通过。"
                    + (TextUtils.isEmpty(content) ? "出现无关信息" : "理由是：" + content)
                    + "，将不能在「发现」被其他人看到，请修改群资料。";
        } else if (state == 2) {
            highlightRanges.add(new int[]{4, 4 + groupName.length()});
            msg = groupNameStr + groupName + "\"存在违法违规的消息，已被系统关入小黑屋，请修改群资料，否则不能正常使用。";
        }
        if (msg != null) {
            return new String[]{msg};
        }
        return null;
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
