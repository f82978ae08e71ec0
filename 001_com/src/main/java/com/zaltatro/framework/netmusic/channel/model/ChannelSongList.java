/*
 * Holds a channel's song list together with its type, source, total and connection infos, each
 * exposed through a getter and setter, with both lists starting empty rather than null.
 */
package com.zaltatro.framework.netmusic.channel.model;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.entity.MusicConInfo;

import java.util.ArrayList;

public class ChannelSongList {

	private int type ;

	private String source ;


	/**
	 * 歌曲列表
	 */
	public ArrayList<KGSong> songs = new ArrayList<KGSong>();
	
	ArrayList<MusicConInfo> conInfos = new ArrayList<MusicConInfo>();
	
	public ArrayList<MusicConInfo> getConInfos() {
		return conInfos;
	}
	public void setConInfos(ArrayList<MusicConInfo> conInfos) {
		this.conInfos = conInfos;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public ArrayList<KGSong> getSongs() {
		return songs;
	}
	/**
	 * Replaces the list reference instead of copying into it, so passing null makes getSongs
	 * return null.
	 */
	public void setSongs(ArrayList<KGSong> songs) {
		this.songs = songs;
	}

	/**
	 * Declared last but backs getTotal/setTotal; it is 0 until set.
	 */
	private int total ;


}
