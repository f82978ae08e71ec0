package com.zaltatro.android.app.msgchat.message;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;
import com.zaltatro.ktv.android.song.entity.KtvJumpUrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a KTV message that links to a page: a JSON object whose keys are the field names
 * of {@link KtvJumpUrlInfo} ("imageUrl", "title", "singerName", "jumpUrl"). A body that does not
 * parse gives no jump info, and the row is left as it is.
 */
public class KtvJumpUrlMsg extends MsgContentBase {

    private KtvJumpUrlInfo jumpInfo;

    public KtvJumpUrlMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            jumpInfo = new KtvJumpUrlInfo(json.optString("imageUrl"), json.optString("title"),
                    json.optString("singerName"), json.optString("jumpUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Null when the body is empty or does not parse. */
    public KtvJumpUrlInfo getJumpInfo() {
        return jumpInfo;
    }
}
