package com.zaltatro.dto.sing.main;

import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.song.entity.KtvOpusProvider;

/**
 * A contest (match) work on the ktv home page; row 0 of its list is the entry tile, which only has the entry image and text.
 */
public class KtvMatchOpusInfo implements KtvOpusProvider {
    private int opusId;
    private String opusName;
    private String opusHash;
    private int opusType;
    private double supportRate = -1;
    private PlayerBase playerBase;
    private String entryImg;
    private String entryContent;

    public int getOpusId() {
        return opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public String getOpusHash() {
        return opusHash;
    }

    /** The judges' support rate in percent, or -1 when there is none. */
    public double getSupportRate() {
        return supportRate;
    }

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public String getEntryImg() {
        return entryImg;
    }

    public void setEntryImg(String entryImg) {
        this.entryImg = entryImg;
    }

    public String getEntryContent() {
        return entryContent;
    }

    public void setEntryContent(String entryContent) {
        this.entryContent = entryContent;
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
