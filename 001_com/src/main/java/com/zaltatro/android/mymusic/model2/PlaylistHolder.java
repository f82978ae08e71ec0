/*
 * Holds one Playlist, set at construction and read through getPlaylist; it has no setter.
 */
package com.zaltatro.android.mymusic.model2;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistHolder {

	private Playlist playlist;
	
	public Playlist getPlaylist() {
		return playlist;
	}
	
	public PlaylistHolder(Playlist playlist) {
		this.playlist = playlist;
	}
}
