package com.zaltatro.android.mymusic.localmusic.upload;

import com.zaltatro.android.mymusic.localmusic.entity.UploadEntity;

import java.util.List;

public class UploadRequest {
	public int version;
	public List<UploadEntity.LocalMusicItem> songs;
	/**
	 * Keeps the list as passed; it is not copied.
	 */
	public UploadRequest(List<UploadEntity.LocalMusicItem> songs,int version){
		this.songs = songs;
		this.version = version;
	}
}
