/*
 * Immutable pair of a boolean flag and a long timestamp, both set once at construction and exposed
 * through getters.
 */
package com.zaltatro.android.mymusic.model2;

public class FlagTimeHolder {

	private final boolean flag;
	private final long timestamp;
	
	public FlagTimeHolder(boolean flag, long timestamp) {
		this.flag = flag;
		this.timestamp = timestamp;
	}
	
	public boolean getFlag() {
		return flag;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
}
