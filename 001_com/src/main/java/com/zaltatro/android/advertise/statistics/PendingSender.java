/*
 * Starts a SendThread that works through the pending records in the preference store named
 * third.statistics.send.normal. It skips starting one while the previous thread has not finished.
 */
package com.zaltatro.android.advertise.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pridevel.mobile.tracking.util.SharedPreferencedUtil;

import com.zaltatro.common.utils.DebugLog;

public class PendingSender {

	private static Context context;
	private static SendThread sendThread;
	private static volatile PendingSender instance = new PendingSender();

	public static PendingSender getInstance(Context paramContext) {
		// Every call replaces the shared context that later threads are given.
		context = paramContext;
		return instance;
	}

	private PendingSender() {
	}

	public void flushPending() {
		if (DebugLog.enabled) {
			DebugLog.log("thread_sendNormalList");
		}
		// 没有发送线程，或上一个线程已结束时才重新启动
		boolean bl = (sendThread == null)
				|| ((sendThread.getState() != Thread.State.NEW) && (!sendThread
						.isAlive()));
		if (bl) {
			SharedPreferences sp = SharedPreferencedUtil.getSharedPreferences(
					context, "third.statistics.send.normal");
			if (sp != null && !sp.getAll().isEmpty()) {
				sendThread = new SendThread("third.statistics.send.normal",
						context, true);
				sendThread.start();
			}
		}
	}

}
