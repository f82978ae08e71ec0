package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusicForUI;

import java.util.List;

/**
 * Posted on EventBus when creating a cloud playlist from a list of songs ended: whether it
 * succeeded, and the songs it was created with.
 */
public class CreatePlaylistEvent {

	private final boolean success;
	private final List<KGMusicForUI> data;

	public CreatePlaylistEvent(boolean success, List<KGMusicForUI> data) {
		this.success = success;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<KGMusicForUI> getData() {
		return data;
	}
}
