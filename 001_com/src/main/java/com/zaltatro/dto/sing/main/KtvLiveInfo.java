package com.zaltatro.dto.sing.main;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * A live karaoke room on the ktv home page; row 0 of its list is the entry tile, which only has the
 * entry image and text.
 */
public class KtvLiveInfo {
    private int roomId;
    private String roomName;
    private String roomImg;
    private String songName;
    private int viewer = -1;
    private PlayerBase playerBase;
    private String entryImg;
    private String entryContent;

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomImg() {
        return roomImg;
    }

    /** The song being sung, empty when none. */
    public String getSongName() {
        return songName;
    }

    /** The number of viewers, or -1 when unknown. */
    public int getViewer() {
        return viewer;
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
}
