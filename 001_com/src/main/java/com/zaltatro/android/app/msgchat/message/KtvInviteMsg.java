package com.zaltatro.android.app.msgchat.message;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a KTV "sing a song for me" invite and of the replies to it (message types 213, 214,
 * 217, 218, 220, 221 and 222). The body is a JSON object whose keys are the field names of
 * {@link Invite}. A body that does not parse leaves every field at its default, so the row still
 * binds with empty texts.
 */
public class KtvInviteMsg extends MsgContentBase {

    private Invite invite;

    public KtvInviteMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        Invite parsed = new Invite();
        try {
            JSONObject json = new JSONObject(content);
            parsed.inviteId = json.optLong("inviteId");
            parsed.songName = json.optString("songName");
            parsed.singerName = json.optString("singerName");
            parsed.resultSingerName = json.optString("resultSingerName");
            parsed.gift = json.optString("gift");
            parsed.refuseReason = json.optString("refuseReason");
            parsed.bottomState = json.optInt("bottomState");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invite = parsed;
    }

    /** Never null. */
    public Invite getInvite() {
        if (invite == null)
            invite = new Invite();
        return invite;
    }

    public static class Invite {
        /** The id that the KTV message list removes the invite by. */
        public long inviteId;
        public String songName;
        /** The singer of the song asked for (types 213, 220, 222). */
        public String singerName;
        /** The singer of the song as recorded or answered (types 214, 217, 218, 221). */
        public String resultSingerName;
        /** The gift offered with the invite, as shown. */
        public String gift;
        public String refuseReason;
        /** 1 shows the accept/refuse bar under the invite; any other value hides it. */
        public int bottomState;
    }
}
