/*
 * Models a request to join a group, in two forms chosen by style. Style 2 shows the applicant's
 * verification text, and any other style shows a question with the applicant's answer. parseBody
 * fills the fields from JSON and strips newlines, and the constructor maps extraDone to the
 * handled state. buildMessage returns the applicant name, the request sentence and one or two
 * detail lines.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群（两种情况的消息处理）1: 普通问题回答型群，2: 验证信息型群
 */

public class EntityApplyGroup extends KuqunNotifyEntityBase {
    private int groupId;
    private String content;
    private long userId;
    private String question;
    private int style;
    private int extraDone;

    private List<int[]> nameSpans;
    private Label agreeButton = new Label("同意", true) {

    };

    private Label rejectButton = new Label("拒绝", true) {

    };

    private String blankText = "";

    private Label agreedButton = new Label("已同意", false) {

    };
    private Label rejectedButton = new Label("已拒绝", false) {

    };

    /**
     * 0 means pending; the constructor sets 1 or 2 from extraDone, and any other extraDone value
     * keeps 0.
     */
    private int state = 0;

    public EntityApplyGroup(MsgEntity msgEntity) {
        super(msgEntity);
        // extraDone holds the body's value here only if parseBody has already run by the time
        // super(msgEntity) returns.
        if (extraDone == 1) {
            state = 1;
        } else if (extraDone == 2) {
            state = 2;
        }
    }

    @Override
    public void parseBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Read first with optInt, which never throws, so the handled flag survives even when a
            // later getInt or getString fails on a missing key.
            extraDone = jsonObject.optInt("extraDone");
            groupId = jsonObject.getInt("groupid");
            content = jsonObject.getString("content");
            userId = jsonObject.optLong("userid");
            question = jsonObject.optString("question");
            style = jsonObject.getInt("style");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // content stays null if getString("content") or an earlier getter threw, hence the check
        // before removing line breaks.
        if (content != null) {
            content = content.replace("\n", "");
        }

        if (question != null) {
            // optString gives an empty string for a missing question, but question stays null if
            // an earlier getter threw.
            question = question.replace("\n", "");
        }
    }

    @Override
    public String[] buildMessage() {
        nameSpans = new ArrayList<>();

        // The first returned line, the applicant's name, gets no highlight. The list's entries
        // match the first two returned lines by index only.
        nameSpans.add(null);
        String groupName = getGroupName();
        // "申请加入群\"" is six characters, so a 4-character group name gives {6, 10}.
        nameSpans.add(new int[]{6, 6 + groupName.length()});
        String message = "申请加入群\"" + groupName + "\"";

        // Style 2 returns three lines ending with the verification text; every other style returns
        // four, with the question and then the answer.
        if (style == 2) {
            return new String[]{getDisplayName() + "", message, "验证信息：" + content};
        }
        return new String[]{getDisplayName() + "", message, "问题：" + question, "回答：" + content};
    }

    @Override
    public String getDisplayText() {
        return getDisplayName() + "申请加入群\"" + getGroupName() + "\"";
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
