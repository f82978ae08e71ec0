package com.zaltatro.android.app;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.android.appwidget.StatusBarNotifier;
import com.zaltatro.common.app.BootTimeMonitor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.channel.NotificationController;

/**
 * The application delegate that KGTinkerApplication names: Tinker creates it by reflection with
 * the application and its launch values. KGCommonApplication does the process setup.
 */
public class KGApplication extends KGCommonApplication {

	public KGApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
			long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
				applicationStartMillisTime, tinkerResultIntent);
	}

	/**
	 * After the common setup, AppInitializer (which only this class can make) runs the per-process
	 * start-up, then the foreground process's own.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer initializer = new AppInitializer();
		initializer.setApp(this);
		initializer.init();
		initializer.onForegroundInit();
		// The manifest runs the playback service in this process, so its notification gets the
		// provider that the support process's start sets.
		if (isForeProcess()) {
			NotificationController.setProvider(new StatusBarNotifier(getApplication()));
		}
	}

	/** The monitor that marks the boot steps from attachBaseContext on. */
	public static BootTimeMonitor getBootTimeMonitor() {
		return sTimeMonitor;
	}
}
