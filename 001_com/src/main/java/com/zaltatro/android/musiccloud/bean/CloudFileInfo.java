/*
 * Plain holder for one cloud file's metadata: local, cover and lyric paths, audio properties (bit
 * rate, sample rate, channels), album, artist, genre, track number, size and hash, each filled
 * through its setter. getSyncTime is backed by no field and returns a constant, so nothing set on
 * the object affects it.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudFileInfo {

    private String filePath;

    private String coverPath;

    private String lyricPath;

    private int bitRate;

    private int sampleRate;

    private String album;

    private String artist;

    /**
     * Held as a long, so sizes beyond the int range fit, unlike bitRate and sampleRate, which are
     * ints.
     */
    private long fileSize;

    private String fileHash;

    private int trackNumber;

    private String genre;

    private int channels;

    /**
     * The read cursor of the account's file listing (CommonSettingPrefs.getBaiduDataCursor): the
     * account rows keep none, so an account taken from them lists from the start.
     */
    public long getSyncTime() {
        // Constant result: every instance answers 0 no matter what has been set, e.g. after
        // setFileSize(5) it still returns 0.
        return 0L;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
