// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The application delegate that TinkerApplication creates and hands its lifecycle to.
 */
public abstract class ApplicationLike {
	private Application application;
	private Intent tinkerResultIntent;

	public ApplicationLike() {
	}

	public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
			long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
		this.application = application;
		this.tinkerResultIntent = tinkerResultIntent;
	}

	public Application getApplication() {
		return application;
	}

	public Intent getTinkerResultIntent() {
		return tinkerResultIntent;
	}

	protected void attachBaseContext(Context base) {
	}

	public void onCreate() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onLowMemory() {
	}

	public void onTrimMemory(int level) {
	}

	public void onTerminate() {
	}
}
