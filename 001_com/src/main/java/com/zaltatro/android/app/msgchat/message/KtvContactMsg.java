package com.zaltatro.android.app.msgchat.message;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a message that sends contact details ("content"): entries separated by ";", each
 * a label and a value, such as "QQ:10000;微信:abc".
 */
public class KtvContactMsg extends MsgContentBase {

    private String contact;

    public KtvContactMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            contact = new JSONObject(content).optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getContact() {
        return contact;
    }
}
