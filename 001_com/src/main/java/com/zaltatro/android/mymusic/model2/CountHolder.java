/*
 * Mutable holder for one int count, read and written in place.
 */
package com.zaltatro.android.mymusic.model2;

public class CountHolder {

	public int count;
	
	public CountHolder(int count) {
		this.count = count;
	}
}
