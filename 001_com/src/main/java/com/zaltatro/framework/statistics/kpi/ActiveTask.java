/*
 * Reports device activation once. checkSendable lets one instance per process through while the
 * stored "sent" preference is still false, and prepare fills params with cmd 101, a device key and
 * device-id details. handleResponse records success in preferences and in an active file. The
 * static recordAdded flag is shared by every instance: checkSendable sets it, and onError or reset
 * clear it.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import org.apache.http.Header;

public class ActiveTask extends StatisticsSender {
	/** 是否已在当前运行状态追加了激活记录 */
	private static boolean recordAdded = false;

	public ActiveTask(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		// The URL is looked up in ConfigManager2 under the key from getConfigKey, the same key
		// NewInstallTask uses.
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.listenStatsmoduleUrlStatistics;
	}

	@Override
	public void prepare() {
		// The device id result is fetched once, so the key input (normalized) and the raw mid,
		// mid_material and mid_cache params all describe the same id.
		DeviceInfoUtils.DeviceIdResult deviceIdResult = DeviceInfoUtils.getDeviceIdResult(true);
		DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
		DebugLog.logInfo("tracer-imei", deviceIdResult.toString());
		// channelId is the fixed string "1" and is only an input to the key; it is not sent as its
		// own param.
		String channelId = String.valueOf(1);
		String channel = deviceInfo.getChannel();
		String ver = deviceInfo.getVersionName();
		String platId = deviceInfo.getPlatId();
		String imei = StringUtils.normalize(deviceIdResult.content);
		String model = UrlEncodeUtils.urlEncode(deviceInfo.getModelRaw());
		// The key is derived from the same version, platform, channel and normalized id values;
		// changing any of these inputs changes the key value.
		String key = KGKey.getBB(deviceInfo.getKeySeed(), ver, platId, channel, channelId, imei);

		params.put("cmd", "101");
		params.put("key", key);
		params.put("mid", deviceIdResult.content);
		params.put("mid_material", deviceIdResult.material + "");
		params.put("mid_cache", deviceIdResult.fromFileCache ? "1" : "0");
		params.put("model", model);
		params.put("apiver", String.valueOf(deviceInfo.getApiVersion()));
	}

	@Override
	public boolean checkSendable() {
		// Already queued in this process. onError or reset clears the flag so that a later
		// instance can try again.
		if (recordAdded)
			return false;

		// Passes only while the persisted flag says activation has not been sent. Setting
		// recordAdded first means a second instance in the same process is refused even before any
		// reply arrives.
		if (!SettingPreferences.getInstance().isSendActiveRecord()) {
			if (DebugLog.enabled)
				DebugLog.log("StatisticsNew", "-->add ActiveTask record");
			recordAdded = true;
			return true;
		}
		return false;
	}

	@Override
	public void handleResponse(byte[] data) {
		// Only a body equal to "OK", ignoring case, marks activation as sent. Any other reply
		// leaves recordAdded true, so nothing is resent in this process until reset.
		if ("OK".equalsIgnoreCase(new String(data))) {
			SettingPreferences.getInstance().setSendActiveRecord(true);
			// The activation date is stored in whole seconds, e.g. 5999 ms becomes 5.
			SettingPreferences.getInstance().setActiveDate(System.currentTimeMillis() / 1000);

			writeActiveFile(context);
		}
	}

	@Override
	public void onError(String error) {
		recordAdded = false;
	}

	@Override
	public void reset() {
		// Clears the shared flag after the base reset so an ActiveTask can be accepted again in
		// the same process.
		super.reset();
		recordAdded = false;
	}

	@Override
	public Header[] getHeaders() {
		return null;
	}

	/**
	 * Writes "<channel>|1", encoded as GB2312, to active.ca in the cache directory, and only when
	 * FileUtils.canWrite allows it.
	 */
	private static void writeActiveFile(Context context) {
		String channel = DeviceInfoUtils.getChannel(context);
		String content = channel + "|1";
		String activePath = CommonConstants.CACHE_DIR + "active.ca";
		if (FileUtils.canWrite(activePath, 1)) {
			try {
				FileUtils.writeBytes(activePath, content.getBytes("GB2312"));
			} catch (Exception e) {
				// 写入错误则删除文件
				FileUtils.deleteFile(activePath);
			}
		}
	}

	@Override
	public String getMethod() {
		return "POST";
	}
}
