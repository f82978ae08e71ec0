package com.zaltatro.android.ugc.wusing.entity;

/**
 * A local song that the 5sing page names (WuSingWebBridge.parseFileInfo / parseSongInfo): its
 * file, hash, singer and song name.
 */
public class WuSingLocalSong {
    private String file;
    private String hash;
    private String singerName;
    private String songName;

    public void setFile(String file) {
        this.file = file;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
