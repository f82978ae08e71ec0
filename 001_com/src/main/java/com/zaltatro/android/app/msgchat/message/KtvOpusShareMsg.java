package com.zaltatro.android.app.msgchat.message;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;
import com.zaltatro.ktv.android.song.entity.KtvOpusInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a message that shares a KTV opus: a JSON object whose keys are the field names of
 * {@link KtvOpusInfo} ("opusId", "imagePath", "title", "singerName"). A body that does not parse
 * gives no opus, and the row is left as it is.
 */
public class KtvOpusShareMsg extends MsgContentBase {

    private KtvOpusInfo opusInfo;

    public KtvOpusShareMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            opusInfo = new KtvOpusInfo(json.optLong("opusId"), json.optString("imagePath"),
                    json.optString("title"), json.optString("singerName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Null when the body is empty or does not parse. */
    public KtvOpusInfo getOpusInfo() {
        return opusInfo;
    }
}
