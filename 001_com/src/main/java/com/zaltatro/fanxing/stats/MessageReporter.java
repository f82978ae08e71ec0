/*
 * Reports a message-center event for one message to the statistics pipeline instead of posting
 * over HTTP itself. It builds a map of device, channel, user, ROM and notification-state fields
 * plus the message id and arrival delay. It logs the map as JSON in debug output and hands it to
 * StatisticsDispatcher as a CsccEntity with the fixed id 10006. The context comes from the
 * application, so callers pass only event data.
 */
package com.zaltatro.fanxing.stats;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.pro.http.JsonUtils;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.NotificationHelper2;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息上报器
 */
public class MessageReporter {
	private static final String TAG = "c";

	private MessageReporter() {
	}

	/**
	 * 消息上报
	 */
	public static void report(String eventIdentifier, String statistics, MsgEntity msg) {
		// Overload that sends p1 and p2 as null. Both keys are still put into the map with null
		// values.
		report(eventIdentifier, statistics, msg, null, null);
	}

	public static void report(String eventIdentifier, String statistics, MsgEntity msg, String p1, String p2) {
		// A null message sends nothing.
		if (msg == null) {
			return;
		}

	    //消息唯一标识id
		long msgId = msg.msgid;
		//消息到达时延
		long msgArrivalDelay = System.currentTimeMillis() / 1000 - msg.addtime;

		Context ctx = KGCommonApplication.getContext();
		String deviceId = DeviceUtils.getDeviceMacId(ctx);
		String time = DeviceInfo2.getCurrentTime();
		String fromChannelId = DisplayUtils.getChannelId(ctx);
		String fanxId = String.valueOf(GlobalUserManager.getFanxingId());
		//各个客户端在通知消息是否被屏蔽
		boolean enable = NotificationHelper2.createFor(KGCommonApplication.getContext()).isNotificationEnabled();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceid", deviceId);
		map.put("time", time);
		// The platform id here is "5", while the UMS builders send "2".
		map.put("platformid", "5");
		map.put("eventidentifier", eventIdentifier);
		map.put("statistics", statistics);
		map.put("fanxid", fanxId);
		map.put("fromchannelid", fromChannelId);

		// The map holds Objects, so msgid and the delay stay longs while is_notify_enable is sent
		// as the string "true" or "false".
		map.put("msgid", msgId);
		map.put("msg_arrival_delay", msgArrivalDelay);
		map.put("custom_os", DisplayUtils.getRomName());
		map.put("is_notify_enable", String.valueOf(enable));
		map.put("device_brand", Build.BRAND);
		map.put("p1", p1);
		map.put("p2", p2);

		Logger2.debug(TAG, "消息上报内容:" + JsonUtils.toJson(map));

		// The map is wrapped under the fixed id 10006 and dispatched, with false passed both to
		// the entity and to sendEntity.
		CsccEntity entity = new CsccEntity(10006, null, map, false);
		StatisticsDispatcher.sendEntity(entity, false);
	}
}
