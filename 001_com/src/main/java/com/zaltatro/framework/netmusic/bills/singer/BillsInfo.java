/*
 * Mutable holder for one music list's metadata and contents: title, type, state, timing, paging,
 * the song list and a network callback. Fields are read and written only through plain accessors,
 * with no validation or copying. Several fields are exposed in one direction only, with a setter
 * but no getter or the reverse.
 */
package com.zaltatro.framework.netmusic.bills.singer;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

public class BillsInfo {
    private String title;
    private int id;
    private int type;
    private int state;
    private long startTime;
    private long endTime;
    private boolean finished;
    private String description;
    private String url;
    private int total;
    private int pageSize;
    private int pageIndex;
    private List<KGMusicForUI> musicList;
    private int songCount;
    private ArrayList<KGSong> songs;
    private long updateTime;
    private boolean enabled;
    /**
     * Starts null; it is only stored and returned through setCallback and getCallback, never
     * invoked here.
     */
    private NetworkResponse callback = null;

    public BillsInfo() {
      // -1 marks type and state as not yet set, so isReady stays false until setState(1).
      this.type = -1;
      this.state = -1;
      // Lists start enabled; only setEnabled turns one off.
      this.enabled = true;
    }

    public boolean isReady() {
      // Only the exact value 1 counts as ready; any other state, including the initial -1, does
      // not.
      return this.state == 1;
    }

    public boolean isEnabled() {
      return this.enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    public int getSongCount() {
      return this.songCount;
    }

    public void setSongCount(int count) {
      this.songCount = count;
    }

    public ArrayList<KGSong> getSongs() {
      // Returns the stored list itself, so changes by the caller alter this object's songs; it is
      // null if setSongs was never called.
      return this.songs;
    }

    public void setSongs(ArrayList<KGSong> songs) {
      // Keeps the caller's list by reference rather than copying it.
      this.songs = songs;
    }

    public int getId() {
      return this.id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public long getUpdateTime() {
      return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
      this.updateTime = updateTime;
    }

    public void setCallback(NetworkResponse callback) {
      this.callback = callback;
    }

    public NetworkResponse getCallback() {
      return this.callback;
    }

    public int getState() {
      return this.state;
    }

    public void setState(int state) {
      this.state = state;
    }

    public boolean isFinished() {
      return this.finished;
    }

    public String getUrl() {
      return this.url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    /** The list's title; after a failed request the server's error text (BillsDetailProtocol). */
    public String getTitle() {
      return this.title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public int getType() {
      return this.type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public void setMusicList(List<KGMusicForUI> list) {
      this.musicList = list;
    }

    public void setStartTime(long time) {
      this.startTime = time;
    }

    public void setEndTime(long time) {
      this.endTime = time;
    }

    public void setPageIndex(int pageIndex) {
      this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
    }

    public int getTotal() {
      // Set from outside; it is not derived from songCount or from the size of songs.
      return total;
    }

    public void setTotal(int total) {
      this.total = total;
    }

    public String getDescription()
    {
      return this.description;
    }
  
    /** Response status of the request that filled this info (1 = success). */
    private int status;
    /** Volume (issue label) of a ranking list, as sent by the server. */
    private String volume;

    public int getStatus() {
      return status;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public void setVolume(String volume) {
      this.volume = volume;
    }
}
