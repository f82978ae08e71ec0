package com.zaltatro.android.ugc.task;

import java.io.Serializable;

/**
 * One upload of the user's own music (a song, a song list or an album): what is uploaded, its
 * kind, the key it is known by, its cover and its state (5 for an upload the server already
 * holds, as the history lists give them).
 */
public abstract class UgcTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UgcTaskType type;
    private final Object data;
    private String key;
    private String coverImg;
    private int state;

    protected UgcTask(UgcTaskType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public UgcTaskType getType() {
        return type;
    }

    /** What is uploaded: a UgcMusic, UgcSongList or UgcAlbum as the kind says. */
    public Object getData() {
        return data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setState(int state) {
        this.state = state;
    }
}
