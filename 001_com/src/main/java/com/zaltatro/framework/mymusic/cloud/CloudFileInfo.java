/*
 * Plain mutable holder for one cloud file's track fields and one cloud playlist's descriptive
 * fields; nothing is validated, so each field keeps the Java default (0, 0L or null) until its
 * setter runs.
 */
package com.zaltatro.framework.mymusic.cloud;

/**
 * Holds one cloud file's fields. hash, timeLength, mvTrack, mvType, mediaType and failProcess have
 * setters only. mixSongId is a long, unlike the int ids. PlaylistInfoRequest fills the fields of a
 * cloud playlist's info (list id, name, version, sort, count, source, creator, type, cover, tags,
 * intro, music library id).
 */
public class CloudFileInfo {
    /**
     * Per-file track fields; an int that was never set reads back as 0, the same as one explicitly
     * set to 0.
     */
    private int fileId, timeLength, mvTrack, mvType, privilege, level, payType,failProcess;
    private long mixSongId;
    private String hash, albumId, mvHash, mediaType, songName;
    /**
     * Playlist-level ints live beside the file fields in the same object, so one instance can
     * carry both a file's data and its list's data.
     */
    private int listId, listVersion, sort, count, source, createListId, type, musicLibId;
    private long createUserId;
    /**
     * Playlist strings: each stays null until its setter runs, and no getter in this class reads
     * any of them back.
     */
    private String name, createUserName, pic, tags, intro;

    public int getFileId() {
        return fileId;
    }

    /**
     * Stores the id as given; no range or uniqueness check is made, so 0 or a negative id is
     * accepted.
     */
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    /**
     * The reference is stored directly, so null is kept as null rather than replaced by an empty
     * string.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void setMvTrack(int mvTrack) {
        this.mvTrack = mvTrack;
    }

    public void setMvType(int mvType) {
        this.mvType = mvType;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public long getMixSongId() {
        return mixSongId;
    }

    public void setMixSongId(long mixSongId) {
        this.mixSongId = mixSongId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setFailProcess(int failProcess) {
        this.failProcess = failProcess;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * The creator id is a long while listId and createListId are ints, so creator ids beyond the
     * int range fit here but not in those fields.
     */
    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setCreateListId(int createListId) {
        this.createListId = createListId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMusicLibId(int musicLibId) {
        this.musicLibId = musicLibId;
    }
}
