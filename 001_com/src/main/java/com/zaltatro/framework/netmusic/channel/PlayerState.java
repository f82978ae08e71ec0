/*
 * Holds a media player's state as a plain serializable bean: the current song, the song list, the
 * playing, paused and loading flags, a current index and a selected index. Each accessor only
 * reads or writes its own field. Nothing here keeps the flags or the indexes in step with the
 * list, so callers must do that.
 */
package com.zaltatro.framework.netmusic.channel;

import com.zaltatro.android.common.entity.KGSong;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播放管理器的状态。
 */
public class PlayerState implements Serializable {
	/**
	 * 当前歌曲
	 */
	private KGSong currentSong;
	/**
	 * 音乐数据
	 */
	private ArrayList<KGSong> songs = new ArrayList<KGSong>(0);
	/**
	 * 是否正在播放
	 */
	private boolean playing;

	/**
	 * Kept apart from playing. The two setters are independent, so both flags can be true at the
	 * same time.
	 */
	private boolean paused;
	/**
	 * 当前索引
	 */
	private int index;
	/**
	 * 是否在加载数据
	 */
	private boolean loading;

	/**
	 * 当前选定的索引
	 */
	private int selectedIndex = -1;

	public KGSong getCurrentSong() {
		return currentSong;
	}

	public void setCurrentSong(KGSong currentSong) {
		this.currentSong = currentSong;
	}

	public ArrayList<KGSong> getSongs() {
		return songs;
	}

	/**
	 * Stores the given list reference in place of the initial empty list. Passing null makes
	 * getSongs return null.
	 */
	public void setSongs(ArrayList<KGSong> songs) {
		this.songs = songs;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * selectedIndex has only a setter, and its starting value is -1.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
