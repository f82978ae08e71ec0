package com.zaltatro.android.app.msgchat.parser;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a message that tells the user's information is complete: the information shown
 * ("content") and the id of the room it leads to ("pid").
 */
public class PerfectInfoMsg extends MsgContentBase {

    private String info;
    private String pid;

    public PerfectInfoMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            info = json.optString("content");
            pid = json.optString("pid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInfo() {
        return info;
    }

    public String getPid() {
        return pid;
    }
}
