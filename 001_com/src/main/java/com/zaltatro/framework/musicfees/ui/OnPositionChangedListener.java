/*
 * Callback that receives the new width when a position changes.
 */
package com.zaltatro.framework.musicfees.ui;

public interface OnPositionChangedListener {

	void onPositionChanged(int width);

}
