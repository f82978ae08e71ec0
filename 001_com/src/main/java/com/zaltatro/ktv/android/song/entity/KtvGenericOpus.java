package com.zaltatro.ktv.android.song.entity;

/**
 * An opus copied out of any list (OpusUtil) for the ktv player's play list and mini playing bar.
 */
public class KtvGenericOpus implements KtvOpusProvider {
    private long opusId;
    private String opusName;
    private String hash;
    private long authorId;
    private String authorName;
    private String authorHeadUrl;

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorHeadUrl(String authorHeadUrl) {
        this.authorHeadUrl = authorHeadUrl;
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
        return hash;
    }

    @Override
    public long getKtvOpusAuthorId() {
        return authorId;
    }

    @Override
    public String getKtvOpusAuthorName() {
        return authorName;
    }

    @Override
    public String getKtvOpusAuthorHeadUrl() {
        return authorHeadUrl;
    }
}
