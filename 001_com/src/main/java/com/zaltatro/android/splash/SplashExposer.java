/*
 * Runs the exposure bookkeeping for one splash. It records the display in the stored counters and
 * sends the expose monitors. When SplashState reports online, it also sends the click monitors.
 * Finally it flushes queued statistics if the network is up. Any exception is swallowed and logged
 * only in debug builds.
 */
package com.zaltatro.android.splash;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.android.splash.expose.SplashExposeRecorder;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;

public class SplashExposer {

	public static final int configId = ConfigManager2.getInstance().getInt(
        AppConfigKeys.LISTEN_ADMODULE_POLL_REQ_SPLASH_INTERVAL);
	private static volatile boolean[] flags = new boolean[2];

    public static void expose(Splash splash) {
	    try {
			SplashExposeRecorder recorder = new SplashExposeRecorder();
			recorder.expose(splash);
			if (SplashState.getInstance().getOnline()) {
				recorder.reportClick(splash);
			}
			recorder.readFile();
	    } catch (Exception e) {
	        if (DebugLog.isDebug) {
	            DebugLog.error("splash", e.getMessage());
	        }
	    }
	}    
}
