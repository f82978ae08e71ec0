/*
 * Plain holder of a boolean flag and a count.
 */
package com.zaltatro.android.app.personalfm.model;

public class FmStatus {
	public boolean flag;
	public int count;
}
