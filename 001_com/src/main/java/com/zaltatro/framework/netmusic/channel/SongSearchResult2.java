package com.zaltatro.framework.netmusic.channel;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * 搜索回包：SearchResponseParser 填入的歌曲数、MV 数和歌曲列表。
 */
public class SongSearchResult2 {

	private int songCount;

	private int mvCount;

	private ArrayList<KGSong> songs;

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public void setMvCount(int mvCount) {
		this.mvCount = mvCount;
	}

	public void setSongs(ArrayList<KGSong> songs) {
		this.songs = songs;
	}
}
