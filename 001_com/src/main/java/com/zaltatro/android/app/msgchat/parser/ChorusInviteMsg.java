package com.zaltatro.android.app.msgchat.parser;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;
import com.zaltatro.ktv.android.song.entity.ChorusInviteSong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a KTV chorus message: a JSON object whose keys are the field names of
 * {@link ChorusInviteSong} ("type", "opusId", "songName", "imageUrl"). A body that does not parse
 * gives no song, and the row is left as it is.
 */
public class ChorusInviteMsg extends MsgContentBase {

    private ChorusInviteSong song;

    public ChorusInviteMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            song = new ChorusInviteSong(json.optInt("type"), json.optLong("opusId"),
                    json.optString("songName"), json.optString("imageUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Null when the body is empty or does not parse. */
    public ChorusInviteSong getSong() {
        return song;
    }
}
