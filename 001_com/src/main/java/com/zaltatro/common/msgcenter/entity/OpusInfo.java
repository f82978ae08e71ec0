package com.zaltatro.common.msgcenter.entity;

/**
 * A user's latest karaoke opus: its id, hash and name, the singer (player) who owns it and the
 * singer's sex (1 male), as the latest-opus request fills it.
 */
public class OpusInfo {
    private long opusId;
    private String opusHash;
    private String opusName;
    private long playerId;
    private int sex;

    public long getOpusId() {
        return opusId;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public String getOpusName() {
        return opusName;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
