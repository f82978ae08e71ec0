/*
 * Represents a song, album or playlist share posted in group chat. The share type passed in picks
 * how the "data" object is formatted, and the message line is the sender's nickname, a colon and
 * that formatted text.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊天里分享的歌曲、专辑和歌单消息
 *
 */
public class KuqunShareNotice extends KuqunNotifyEntityBase {

    private int shareType;
    private String shareText;
    private String nickname;
    private long userId;

    public KuqunShareNotice(MsgEntity messageEntity, int shareType) {
        super(messageEntity);
        this.shareType = shareType;
        // 父类构造时shareType尚未赋值，需重新解析
        parseBody(message);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            nickname = obj.optString("nickname", "");
            userId = obj.optLong("userid");
            shareText = formatShareData(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when "data" is missing or shareType is not 254 to 256. Missing inner keys
     * become "" through optString, so type 256 with only a song name gives a song line with
     * nothing before the dash.
     */
    private String formatShareData(JSONObject obj) {
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return null;
        }
        String format = null;
        switch (shareType) {
            case 256:
                format = "[歌曲] " + data.optString("singername") + "-" + data.optString("songname");
                break;
            case 255:
                format = "[专辑] " + data.optString("singername") + "《" + data.optString("albumname") + "》";
                break;
            case 254:
                format = "[歌单]《" + data.optString("listname") + "》";
                break;
        }
        return format;
    }

    @Override
    public String[] buildMessage() {
        // A null shareText is concatenated as the text "null".
        return new String[]{nickname + ":" + shareText};
    }

    @Override
    public int getGroupId() {
        // With group id 0, getGroupName yields "0" unless group info is bound.
        return 0;
    }
    @Override
    public long getExtraId() {
        return userId;
    }
}
