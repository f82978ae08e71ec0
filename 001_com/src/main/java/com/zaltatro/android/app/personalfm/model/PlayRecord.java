/*
 * Holds a song hash with two timestamps, the last play moment and the last status moment. Callers
 * read and write them through plain getters and setters.
 */
package com.zaltatro.android.app.personalfm.model;

public class PlayRecord {
	private String songHash;
	private long lastPlayMoment;
	private long lastPlayStatusMoment;

	public String getSongHash() {
		return this.songHash;
	}

	public void setSongHash(String songHash) {
		this.songHash = songHash;
	}

	public long getLastPlayStatusMoment() {
		return this.lastPlayStatusMoment;
	}

	public void setLastPlayStatusMoment(long lastPlayStatusMoment) {
		this.lastPlayStatusMoment = lastPlayStatusMoment;
	}

	public long getLastPlayMoment() {
		return this.lastPlayMoment;
	}

	public void setLastPlayMoment(long lastPlayMoment) {
		this.lastPlayMoment = lastPlayMoment;
	}
}
