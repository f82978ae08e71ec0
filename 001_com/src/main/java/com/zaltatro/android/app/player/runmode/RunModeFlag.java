package com.zaltatro.android.app.player.runmode;

/**
 * Wraps a single enabled state, fixed when the object is constructed.
 */
public class RunModeFlag {
	private boolean enabled;
	public RunModeFlag(boolean enabled) {
		this.enabled = enabled;
	}

	/** False while the run's start countdown plays, true once it has ended. */
	public boolean isEnabled() {
		return enabled;
	}
}
