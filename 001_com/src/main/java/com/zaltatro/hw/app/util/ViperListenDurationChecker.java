/*
 * Fetches today's listen duration for the current user at most once per 20 minutes and posts it as
 * a CountState event. A static lock serialises checks across instances. The time of the last
 * successful fetch is stored per user in a dedicated cache file. It is copied over from the
 * default cache when only that one holds it.
 */
package com.zaltatro.hw.app.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.hw.app.ui.state.CountState;
import com.zaltatro.hw.app.ui.model.ViperListenDurationModel;
import com.zaltatro.hw.biz.protocol.ViperListenDurationProtocol;

import de.greenrobot.event.EventBus;

public class ViperListenDurationChecker {

	private Activity activity;

	private static Object lock = new Object();

	public ViperListenDurationChecker(Activity activity) {
		this.activity = activity;
	}

	private CacheManager getCacheStore() {
		return CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "viperListenDurationACache"));
	}

	/**
	 * Returns -1 when no parsable value exists, because an empty old value makes parseLong throw,
	 * so the first call always fetches.
	 */
	private long getLastCheckTime() {
		long lastCheckTime = -1;
		try {
			String value = getCacheStore().getAsString(DisplayUtils.buildKey(UserVipHelper.getUserId(), "viper_check_listen_duration_last_time"));
			if (!TextUtils.isEmpty(value)) {
				lastCheckTime = Long.parseLong(value);
			} else {
				// 从旧缓存迁移
				String oldValue = CacheManager.getDefault(activity).getAsString(DisplayUtils.buildKey(UserVipHelper.getUserId(), "viper_check_listen_duration_last_time"));
				if (!TextUtils.isEmpty(oldValue)) {
					getCacheStore().put(DisplayUtils.buildKey(UserVipHelper.getUserId(), "viper_check_listen_duration_last_time"), oldValue);
				}
				lastCheckTime = Long.parseLong(oldValue);
			}
		} catch (NumberFormatException e) {
		}
		if (DebugLog.isDebug()) {
			DebugLog.debug("ViperListenDurationChecker", "上次检查时间： " + lastCheckTime);
		}
		return lastCheckTime;
	}

	public void checkListenDuration() {
		synchronized (lock) {

			long currentTime = DisplayUtils.getCurrentTime();
			long lastCheckTime = getLastCheckTime();
			if (DebugLog.isDebug()) {
				DebugLog.debug("ViperListenDurationChecker", "currentTime:" + currentTime + " lastCheckTime:" + lastCheckTime);
			}
			// Only a stored time less than 20 minutes in the past skips the fetch; a stored time
			// in the future passes this test and fetches.
			if (currentTime > lastCheckTime && currentTime - lastCheckTime < 20 * 60 * 1000) { // 间隔20分钟
                if (DebugLog.isDebug()) {
                    DebugLog.debug("ViperListenDurationChecker", "检查间隔没有20分钟");
                }
                return;
            }

			try {
                // Both ends of the date range are today, so only today's total is requested.
                ViperListenDurationModel viperListenDurationModel = ViperListenDurationProtocol.fetchListenDuration(DateFormatUtils.getToday(), DateFormatUtils.getToday());
				if (viperListenDurationModel != null) {
					// The time is saved only after a non-null reply, so a null result or an
					// exception is retried on the next call.
					getCacheStore().put(DisplayUtils.buildKey(UserVipHelper.getUserId(), "viper_check_listen_duration_last_time"), String.valueOf(currentTime));
					EventBus.getDefault().post(new CountState(viperListenDurationModel.getDuration()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
