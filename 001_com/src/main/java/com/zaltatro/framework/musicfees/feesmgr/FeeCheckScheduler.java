/*
 * When the day difference reported by DateCheckUtils since the stored clear timestamp exceeds 1, a
 * background task saves a new timestamp and, if stored fee statuses number 12000 or more, deletes
 * expired ones at the lowest thread priority.
 */
package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * 定时刷新 
 * 
 */

class FeeCheckScheduler {

	/**
	 * 判断是否需要刷新
	 * 
	 * @return true:需要刷新 /false:不刷新
	 */
	private static boolean isUpdateDue() {
		long last = SettingPreferences.getInstance().getLastClearFeeDataTime();
		long cur = System.currentTimeMillis();
		// This is strictly greater, so a difference of exactly 1 skips the cleanup. The stored
		// time is read afresh on each call.
		return DateCheckUtils.getDayDiff(last, cur) > 1;
	}

	/**
	 * 进行一次定时刷新调度策略检测
	 */
	static void scheduleCheck() {

		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 1. 进行时间检测
				if (isUpdateDue()) {
					// 2. 记录刷新时间戳
					SettingPreferences.getInstance().setLastClearFeeDataTime(System.currentTimeMillis());
					// 3. 设置刷新线程优先级
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
					// 4. 如果cache过多则进行删除
					if (FeeStatusStore.getFeeCount() >= 12000) {
						// Deletion runs only at 12000 rows or more. Below that the run still
						// counts as done, because the timestamp was already written.
						FeeStatusStore.deleteExpiredData();
					}
					// 5. 重置优先级
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				}
			}
		});
	}

}
