/*
 * Holds a list version and the song items to send in one upload; both fields are public and set by
 * the constructor.
 */
package com.zaltatro.android.mymusic.localmusic.upload;

import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicEntry;

import java.util.List;

public class UploadRequest {
	public int version;
	public List<LocalMusicEntry.LocalMusicItem> songs;
	public UploadRequest(List<LocalMusicEntry.LocalMusicItem> songs,int version){
		this.songs = songs;
		this.version = version;
	}
}
