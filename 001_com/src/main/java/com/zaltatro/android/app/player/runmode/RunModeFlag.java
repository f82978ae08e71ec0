package com.zaltatro.android.app.player.runmode;

/**
 * Wraps a single enabled state, fixed when the object is constructed.
 */
public class RunModeFlag {
	private boolean enabled;
	public RunModeFlag(boolean enabled) {
		this.enabled = enabled;
	}
}
