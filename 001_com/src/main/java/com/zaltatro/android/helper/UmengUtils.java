/*
 * Logs page and event statistics through DebugLog. Page calls log a label only when the activity's
 * simple class name, or the given key, is present in StatisticKeys.pageLabels. Event calls log
 * just the event id.
 */
package com.zaltatro.android.helper;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.biz.repo.entity.StatisticKeys;

import java.util.HashMap;

public class UmengUtils {
	public static void onResume(Context context) {
		String simpleName = context.getClass().getSimpleName();
		if (simpleName != null && StatisticKeys.pageLabels.containsKey(simpleName)) {
			DebugLog.log("UmengUtils", "onResume:" + StatisticKeys.pageLabels.get(simpleName));
		}
	}

	public static void onPause(Context context) {
		String simpleName = context.getClass().getSimpleName();
		if (simpleName != null && StatisticKeys.pageLabels.containsKey(simpleName)) {
			DebugLog.log("UmengUtils", "onPause:" + StatisticKeys.pageLabels.get(simpleName));
		}
	}

	public static void onPageStart(String str) {
		if (str != null && StatisticKeys.pageLabels.containsKey(str)) {
			DebugLog.log("UmengUtils", "onPageStart:" + StatisticKeys.pageLabels.get(str));
		}
	}

	public static void onPageEnd(String str) {
		if (str != null && StatisticKeys.pageLabels.containsKey(str)) {
			DebugLog.log("UmengUtils", "onPageEnd:" + StatisticKeys.pageLabels.get(str));
		}
	}

	public static void onEvent(Context context, String eventId) {
		DebugLog.log("UmengUtils", "自定义事件统计 onEvent:" + eventId);
	}

	/**
	 * The params map is accepted but neither logged nor used here, so a duration added by
	 * onEventWithDuration appears only in that method's own log line.
	 */
	public static void onEventWithParams(Context context, String str, HashMap<String, String> hashMap) {
		DebugLog.log("UmengUtils", "自定义事件统计带参数 onEvent:" + str);
	}

	/**
	 * Wraps the duration as a string parameter under "duration" (1500 becomes "1500") and forwards
	 * it to onEventWithParams.
	 */
	public static void onEventWithDuration(Context context, String str, int duration) {
		DebugLog.log("UmengUtils", "duration onEvent:" + str + "duration:" + duration);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("duration", String.valueOf(duration));
		onEventWithParams(context, str, hashMap);
	}
}
