/*
 * Callback that MusicFeeBuyDialog invokes when buy is tapped without a logged-in user.
 */
package com.zaltatro.framework.musicfees.ui;

public interface OnPayRequestListener {

	void onPayRequested();

}
