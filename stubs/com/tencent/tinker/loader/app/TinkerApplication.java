// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

/**
 * Creates the delegate named in the constructor by reflection and hands it the application's
 * lifecycle. This stand-in loads no patch, so the loader class is not run and the result intent
 * carries no return code.
 */
public abstract class TinkerApplication extends Application {
	private final int tinkerFlags;
	private final String delegateClassName;
	private final boolean tinkerLoadVerifyFlag;
	private ApplicationLike applicationLike;

	protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
			boolean tinkerLoadVerifyFlag) {
		this.tinkerFlags = tinkerFlags;
		this.delegateClassName = delegateClassName;
		this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
	}

	protected void setDefaultUncaughtExceptionHandler() {
	}

	private ApplicationLike createDelegate(long startElapsedTime, long startMillisTime) {
		try {
			Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
			return (ApplicationLike) delegateClass.getConstructor(Application.class, int.class,
					boolean.class, long.class, long.class, Intent.class).newInstance(this, tinkerFlags,
					tinkerLoadVerifyFlag, startElapsedTime, startMillisTime, new Intent());
		} catch (Exception e) {
			throw new IllegalStateException("cannot create application delegate " + delegateClassName, e);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		long startElapsedTime = SystemClock.elapsedRealtime();
		long startMillisTime = System.currentTimeMillis();
		super.attachBaseContext(base);
		setDefaultUncaughtExceptionHandler();
		applicationLike = createDelegate(startElapsedTime, startMillisTime);
		applicationLike.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		applicationLike.onCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applicationLike.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		applicationLike.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		applicationLike.onTrimMemory(level);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		applicationLike.onTerminate();
	}
}
