package com.zaltatro.android.mv.fanxing;

/**
 * The bubble that tells an MV's listener that a followed anchor sings the song live: its title and
 * subtitle, the anchor's photo and the room it leads to.
 */
public class FanxingBubbleData {

    private long roomId;
    private String avatarPath;
    private String title;
    private String subtitle;

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
