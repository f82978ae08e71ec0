/*
 * Holds the values of a recognition response: the song list, record count, guess flag, raw content
 * and an untyped extension tag. It also holds a request type, a timestamp and a current-list flag,
 * whose accessors are protected. Each member is a plain getter or setter with no validation.
 */
package com.zaltatro.framework.musichunter;

import java.util.ArrayList;

/**
 * response 解析的类
 */
public class NetSongResponse {

    private int requestType;

    /**
     * Starts true and changes only through setCurrentList.
     */
    private boolean currentList = true;

    private long timestamp;

    /**
     * 是否猜
     **/
    private boolean guess;
    /**
     * 原始内容
     */
    private String originalContent;

    private int recordcount;

    /**
     * Null until setSongs is called, which is why getTimeOffset checks it.
     */
    private ArrayList<KGHunterSong> songs;

    /**
     * Holds any object, and callers must cast it themselves.
     */
    private Object extTag;

    public Object getExtTag() {
        return extTag;
    }

    public void setExtTag(Object extTag) {
        this.extTag = extTag;
    }

    /**
     * 获取原始内容
     *
     * @return String
     */
    public String getOriginalContent() {
        return originalContent;
    }

    public int getRecordcount() {
        return recordcount;
    }

    protected int getRequestType() {
        return requestType;
    }

    /**
     * 获取歌曲
     *
     * @return ArrayList<KGHunterSong>
     */
    public ArrayList<KGHunterSong> getSongs() {
        // Returns the stored list itself, so a caller's edits change this response.
        return songs;
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected boolean isCurrentList() {
        return currentList;
    }

    public boolean isGuess() {
        return guess;
    }

    protected void setCurrentList(boolean currentList) {
        this.currentList = currentList;
    }

    public void setGuess(boolean guess) {
        this.guess = guess;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public void setRecordcount(int recordcount) {
        this.recordcount = recordcount;
    }

    protected void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setSongs(ArrayList<KGHunterSong> songs) {
        this.songs = songs;
    }

    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
