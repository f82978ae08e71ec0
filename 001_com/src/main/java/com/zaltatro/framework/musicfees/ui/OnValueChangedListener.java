/*
 * Callback that receives the new int value when it changes.
 */
package com.zaltatro.framework.musicfees.ui;

public interface OnValueChangedListener {
	
	void onValueChanged(int value);

}
