/*
 * Carries the inputs of one cloud add request: songs, target playlist, model, fee callback, fee
 * flag and mode. The fields are package-private, so code in the same package can read them
 * directly. Only enabled and playlist can change after construction.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.musicfees.FeeCallback;

import java.util.List;

public class CloudAddParams {
	int mode;
	Playlist playlist;
	CloudMusicModel model;
	List<? extends KGMusic> musicList;
	boolean feeRequired;
	FeeCallback feesDelegate;
	private boolean enabled;

	public CloudAddParams(List<? extends KGMusic> musicList, Playlist playlist,
			CloudMusicModel model, FeeCallback feesDelegate, boolean feeRequired, int mode) {
		this.musicList = musicList;
		this.playlist = playlist;
		this.model = model;
		this.feesDelegate = feesDelegate;
		this.feeRequired = feeRequired;
		this.mode = mode;
	}

	/**
	 * Leaves feesDelegate null and feeRequired false, for callers that need no fee handling.
	 */
	public CloudAddParams(List<? extends KGMusic> musicList, Playlist playlist, CloudMusicModel model, int mode) {
		this.musicList = musicList;
		this.playlist = playlist;
		this.model = model;
		this.mode = mode;
	}

	public List<? extends KGMusic> getMusicList() {
		return musicList;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public CloudMusicModel getModel() {
		return model;
	}

	public FeeCallback getFeesDelegate() {
		return feesDelegate;
	}

	public boolean isFeeRequired() {
		return feeRequired;
	}

	public int getMode() {
		return mode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * True only when a playlist is set and its name exactly equals the fixed literal below; a null
	 * playlist or a null name yields false.
	 */
	public boolean isFavoritePlaylist() {
		if (playlist == null) {
			return false;
		} else {
			return "我喜欢".equals(playlist.getName());
		}
	}
}
