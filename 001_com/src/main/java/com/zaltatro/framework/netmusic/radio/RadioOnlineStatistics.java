/*
 * Reports a radio listening event as a statistics entity through one process-wide instance.
 */
package com.zaltatro.framework.netmusic.radio;

import android.content.Context;

import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class RadioOnlineStatistics {

	private static volatile RadioOnlineStatistics instance;
	private Context context = null;
	
	private RadioOnlineStatistics(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single instance without locking; the context from the first call is kept
	 * and later contexts are ignored.
	 */
	public static RadioOnlineStatistics getInstance(Context context) {
		if (instance == null) {
			instance = new RadioOnlineStatistics(context);
		}
		return instance;
	}

	/**
	 * 电台收听人数统计
	 */
	public void reportRadioOnline(int radio_id, String radio_name, int radio_type, int current_status) {
		if (DebugLog.isDebug) {
			DebugLog.debug("RadioOnlineCount", "电台收听人数统计： radio_id=" + radio_id);
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("RadioOnlineCount", "电台收听人数统计： radio_name=" + radio_name);
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("RadioOnlineCount", "电台收听人数统计： radio_type=" + radio_type);
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("RadioOnlineCount", "电台收听人数统计： current_status=" + current_status);
		}

		// 定义一个Map来装要打点上传的东西
		HashMap<String, String> keysValues = new HashMap<String, String>();
		// Every value is sent as a string; radio_name goes in as given and may be null.
		keysValues.put("radio_id", String.valueOf(radio_id));
		keysValues.put("radio_name", radio_name);
		keysValues.put("radio_type", String.valueOf(radio_type));
		keysValues.put("current_status", String.valueOf(current_status));
		// The four fields are wrapped in a CsccEntity with the constant 13001 and handed to
		// StatisticsDispatcher.sendEntity.
		CsccEntity csccEntity = new CsccEntity(13001, null, keysValues, false);
		StatisticsDispatcher.sendEntity(csccEntity, false);
	}
}
