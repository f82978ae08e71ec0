/*
 * Lazily holds one process-wide CountlyManager that starts or stops the tracking SDK's shared
 * Countly instance with the application context. An initialized flag, guarded by the instance
 * lock, makes repeated init calls start it only once until terminate.
 */
package com.zaltatro.android.advertise;

import cn.com.pridevel.mobile.tracking.api.Countly;

import com.zaltatro.android.app.KGApplication;

/**
 * 统计管理
 */
public class CountlyManager {

	private final String configUrl = "http://mobilelog.adstats.example/sdkconfig_v2.xml";
	private boolean initialized = false;

	private static class InstanceHolder {
		private final static CountlyManager INSTANCE = new CountlyManager();
	}

	private CountlyManager() {
	}

	public static CountlyManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void init() {
		synchronized (this) {
			if (!initialized) {
				Countly.sharedInstance().init(KGApplication.getContext(),
						configUrl);
				initialized = true;
			}
		}
	}

	public void terminate() {

		synchronized (this) {
			if (initialized) {
				Countly.sharedInstance().terminateSDK();
				initialized = false;
			}
		}

	}

}
