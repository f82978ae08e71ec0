/*
 * Static entry points that hand ad exposure events to the shared AdvertiseStatisticsCache. Each
 * one swallows every Throwable and logs its message only when debug logging is on. Three run on
 * the caller's thread, while reportEntitiesWithType queues its upload on TaskExecutor.
 */
package com.zaltatro.android.advertise;

import com.zaltatro.android.advertise.statistics.AdvertiseStatisticsCache;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.common.entity.AdInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.ArrayList;

public class AdvertiseReporter {

	public static void reportExpose(AdInfo data) {
		try {
			AdvertiseStatisticsCache.readFile().exposeEntity(data);
		} catch (Throwable e) {
			if (DebugLog.enabled) {
				DebugLog.error("advertise", e.getMessage());
			}
		}
	}

	public static void reportExposeUrl(String url) {
		try {
			AdvertiseStatisticsCache.readFile().writeFile(url);
		} catch (Throwable e) {
			if (DebugLog.enabled) {
				DebugLog.error("advertise", e.getMessage());
			}
		}
	}

	/**
	 * exposeAll may upload over the network on this same thread when the device counts as online,
	 * and it sets status fields on the passed entities.
	 */
	public static void reportEntities(ArrayList<AdEntity> entities) {
		try {
			AdvertiseStatisticsCache.readFile().exposeAll(entities);
		} catch (Throwable e) {
			if (DebugLog.enabled) {
				DebugLog.error("advertise", e.getMessage());
			}
		}
	}

	public static void reportEntitiesWithType(
			final ArrayList<AdEntity> entities, final int type) {
		// The list is read later on an executor thread, so the caller should leave it unchanged
		// after this call returns.
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					AdvertiseStatisticsCache.readFile().uploadWithType(
							entities, type);
				} catch (Throwable e) {
					if (DebugLog.enabled) {
						DebugLog.error("advertise", e.getMessage());
					}
				}
			}
		});

	}

}
