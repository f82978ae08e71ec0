/*
 * Wraps a single int that is set at construction and can only be read.
 */
package com.zaltatro.framework.musicfees;

public class IntHolder {
	private int value;
	
	
	public IntHolder(int value) {
		super();
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
}
