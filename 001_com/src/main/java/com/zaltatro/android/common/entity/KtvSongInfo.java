package com.zaltatro.android.common.entity;

/**
 * A downloaded K-song accompaniment: its local file and what its row shows (name, singer, size,
 * bitrate for the HQ icon, pitch / transposition support, the lyric id that tells the silencing
 * icons, the source type and the p2p id).
 */
public class KtvSongInfo {
    private String filePath;
    private String songName;
    private String singerName;
    private int fileSize;
    private int bitrate;
    private int fromType;
    private int pitchSupport;
    private int transFlag;
    private int krcId;
    private long p2pId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFromType() {
        return fromType;
    }

    public int getPitchSupport() {
        return pitchSupport;
    }

    public int getTransFlag() {
        return transFlag;
    }

    public int getKrcId() {
        return krcId;
    }

    public long getP2pId() {
        return p2pId;
    }
}
