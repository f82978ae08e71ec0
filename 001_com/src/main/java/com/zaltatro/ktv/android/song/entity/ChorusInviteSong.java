package com.zaltatro.ktv.android.song.entity;

/**
 * The song of a KTV chorus chat message: type 1 invites to sing it in chorus, type 2 tells that
 * the chorus was sung; the opus id is what a click plays. ChorusInviteMsg fills it from the
 * message body.
 */
public class ChorusInviteSong {
    private int type;
    private long opusId;
    private String songName;
    private String imageUrl;

    public ChorusInviteSong(int type, long opusId, String songName, String imageUrl) {
        this.type = type;
        this.opusId = opusId;
        this.songName = songName;
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public long getOpusId() {
        return opusId;
    }

    public String getSongName() {
        return songName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
