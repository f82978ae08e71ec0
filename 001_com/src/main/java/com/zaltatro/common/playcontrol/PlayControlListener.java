/*
 * Callbacks PlayControl sends a registered player for another player's stop or volume requests.
 */
package com.zaltatro.common.playcontrol;

public interface PlayControlListener {
	public abstract void onAskStop(PlayControl player);
	public abstract void onAskPauseVolume(PlayControl player);
	public abstract void onAskResumeVolume(PlayControl player);
}
