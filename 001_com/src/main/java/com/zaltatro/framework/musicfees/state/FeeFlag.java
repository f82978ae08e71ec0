/*
 * Holds one enabled flag, set once in the constructor.
 */
package com.zaltatro.framework.musicfees.state;

public class FeeFlag {
	
	private boolean enabled;
	
	public FeeFlag(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	
}
