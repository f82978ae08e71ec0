/*
 * Tinker loader entry that names the delegate application class and loader class to create, and
 * routes default uncaught exception handling to CrashReporter.
 */
package com.zaltatro.common.app;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * 可通过改application修改多进程的application
 * 
 */
public class KGTinkerApplication extends TinkerApplication {

	public KGTinkerApplication() {
		// 包名.app.KGApplication实现的application父类全路径
		super(7,
				"com.zaltatro.android.app.KGApplication",
				"com.tencent.tinker.loader.TinkerLoader", false);
	}

	@Override
	protected void setDefaultUncaughtExceptionHandler() {
		CrashReporter.install(this);
	}
}
