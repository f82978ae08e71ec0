/*
 * Defines the controls a splash screen uses to drive and report its background audio.
 */
package com.zaltatro.android.app.boot.audio;

import com.zaltatro.android.splash.entity.Splash;

public interface SplashAudioController {
	void start();

	void pause();

	void release();
	
	void reportResult();
	
	void setSplash(Splash splash);
}
