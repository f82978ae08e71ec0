/*
 * Holds one page of cloud songs plus its paging values. The instance initializer creates the list
 * before any constructor body runs, so addSong and getSongs work on a new object without null
 * checks.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;

public class SongListData{
	
	private ArrayList<CloudSongEntry> songs;
	private short version;
	private long timestamp;
	private int offset;
	private int limit;
	private int total;
	
	{
		songs = new ArrayList<CloudSongEntry>();
	}

	public void addSong(CloudSongEntry s) {
		songs.add(s);
	}

	public ArrayList<CloudSongEntry> getSongs() {
		return songs;
	}

	/**
	 * Returns the stored short as-is.
	 */
	public short getVersion() {
		return version;
	}
	
	public void setVersion(short mversion) {
		version = mversion;
	}

	public void setTimestamp(long mtimestamp) {
		timestamp = mtimestamp;
	}

	public void setOffset(int moffset) {
		offset = moffset;
	}

	public void setLimit(int mlimit) {
		limit = mlimit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int mtotal) {
		total = mtotal;
	}
}
