package com.zaltatro.android.common.entity;

/**
 * A downloaded chorus work: its file (savePath + fileName), the partner it is sung with, the sizes
 * of its accompaniment and voice files, and the same row flags as a KtvSongInfo.
 */
public class KtvChorusOpus {
    private String savePath;
    private String fileName;
    private String songName;
    private String partnerName;
    private int accompanyFileSize;
    private int voiceFileSize;
    private int bitrate;
    private int fromType;
    private int pitchSupport;
    private int transFlag;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public int getAccompanyFileSize() {
        return accompanyFileSize;
    }

    public int getVoiceFileSize() {
        return voiceFileSize;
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
}
