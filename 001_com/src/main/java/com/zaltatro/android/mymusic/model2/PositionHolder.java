/*
 * Mutable holder for one int position, read and written in place.
 */
package com.zaltatro.android.mymusic.model2;

public class PositionHolder {

	public int position;
	
	public PositionHolder(int position) {
		this.position = position;
	}
}
