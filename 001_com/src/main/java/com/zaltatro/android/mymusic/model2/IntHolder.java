/*
 * Mutable holder for one int value, read and written in place.
 */
package com.zaltatro.android.mymusic.model2;

public class IntHolder {

	public int value;
	
	public IntHolder(int value) {
		this.value = value;
	}
}
