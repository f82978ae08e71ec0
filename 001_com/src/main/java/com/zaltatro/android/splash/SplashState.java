/*
 * Holds process-wide splash flags in one lazily created singleton: whether the session is online,
 * an enabled switch, and the current splash.
 */
package com.zaltatro.android.splash;

import com.zaltatro.android.splash.entity.Splash;

public class SplashState {
	
	private boolean online = false;

	/**
	 * volatile is what lets the double-checked locking in getInstance publish a fully built
	 * instance to other threads.
	 */
	private static volatile SplashState instance = null;
	public boolean enabled = true;

    private Splash splash;
	private SplashState() {
	}

	public static SplashState getInstance() {
		if (instance == null) {
			synchronized (SplashState.class) {
				if (instance == null) {
					instance = new SplashState();
				}
			}
		}
		return instance;
	}

	public boolean getOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

    public void setSplash(Splash splash) {
        this.splash = splash;
    }
}
