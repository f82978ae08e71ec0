package com.zaltatro.android.ugc.enity;

import com.zaltatro.android.ugc.tag.event.TagBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song the user uploaded, as the upload history lists give it: its server id (scid), audio id,
 * names, hash, size and length, whether it is in the music library (isLib), its place on a disc of
 * an album, and whether the file is on this device (localState 0).
 */
public class UgcMusic implements Serializable {

    private static final long serialVersionUID = 1L;

    private int scid;
    private long audioId;
    private String audioName;
    private String authorName;
    private String hash;
    private String intro;
    private String addTime;
    private int reviewed;
    private int isLib;
    private long timeLength;
    private long fileSize;
    private int sort;
    private int disc;
    private int localState;
    private ArrayList<TagBean> tags;

    public void setScid(int scid) {
        this.scid = scid;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    /** The upload task key of this song: its audio id. */
    public String getKey() {
        return String.valueOf(audioId);
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getIntro() {
        return intro;
    }

    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setReviewed(int reviewed) {
        this.reviewed = reviewed;
    }

    public int getIsLib() {
        return isLib;
    }

    public void setIsLib(int isLib) {
        this.isLib = isLib;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setDisc(int disc) {
        this.disc = disc;
    }

    public void setLocalState(int localState) {
        this.localState = localState;
    }

    /** The album the song was uploaded in; 0 when it was not listed under an album. */
    private int albumId;
    private String albumName;
    private String albumImg;
    /**
     * The kind of upload the song was listed under, as UgcTaskType values: 0 a single song (the
     * default), 1 a song list, 2 an album.
     */
    private int sourceType;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImg() {
        return albumImg;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
