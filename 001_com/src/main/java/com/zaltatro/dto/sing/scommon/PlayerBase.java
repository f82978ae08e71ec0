package com.zaltatro.dto.sing.scommon;

/**
 * A karaoke player (user) as the ktv server lists it: id, nickname and head image; filled by Gson.
 */
public class PlayerBase {
    private long playerId;
    private String nickname;
    private String headImg;

    public long getPlayerId() {
        return playerId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }
}
