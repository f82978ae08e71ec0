package com.zaltatro.android.app.msgchat.parser;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/** The body of a message that asks for the user's information: the text it shows ("content"). */
public class KtvGetInfoMsg extends MsgContentBase {

    private String text;

    public KtvGetInfoMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            text = new JSONObject(content).optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return text;
    }
}
