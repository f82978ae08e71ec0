package com.zaltatro.dto.sing.main;

import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.song.entity.KtvOpusProvider;

/**
 * A recommended (or hot) work in the ktv home page's opus grid; an empty one is a placeholder.
 */
public class KtvRecOpusInfo implements KtvOpusProvider {
    private int opusId;
    private String opusName;
    private String opusHash;
    private int opusType;
    private int listenNum = -1;
    private PlayerBase playerBase;

    public int getOpusId() {
        return opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public int getOpusType() {
        return opusType;
    }

    /** How often it was listened to, or -1 when unknown. */
    public int getListenNum() {
        return listenNum;
    }

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    @Override
    public long getKtvOpusId() {
        return opusId;
    }

    @Override
    public String getKtvOpusName() {
        return opusName;
    }

    @Override
    public String getKtvOpusHash() {
        return opusHash;
    }

    @Override
    public long getKtvOpusAuthorId() {
        return playerBase != null ? playerBase.getPlayerId() : 0L;
    }

    @Override
    public String getKtvOpusAuthorName() {
        return playerBase != null ? playerBase.getNickname() : null;
    }

    @Override
    public String getKtvOpusAuthorHeadUrl() {
        return playerBase != null ? playerBase.getHeadImg() : null;
    }
}
