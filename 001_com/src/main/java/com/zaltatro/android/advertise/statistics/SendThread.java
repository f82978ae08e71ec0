/*
 * A background thread that reads every key in one named preference store. For each key whose
 * stored expiry lies in the future, it sends the URL inside the key and removes the key once the
 * returned status code is one the config accepts for that URL. Keys already expired are removed
 * without sending.
 */
package com.zaltatro.android.advertise.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.advertise.protocol.SplashStatisticsSender;
import com.zaltatro.android.advertise.tracking.AdTrackConfigManager;
import com.zaltatro.android.advertise.tracking.PreferenceUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

public class SendThread extends Thread {

	private String storeName;
	private Context context;
	private boolean deleteOnSent;
	public int sentCount = 0;
	private boolean interrupted = false;

	@Override
	public void interrupt() {
		// The flag is checked before each key, so the loop stops at the next key rather than
		// mid-request.
		this.interrupted = true;
		super.interrupt();
	}

	SendThread(String storeName, Context context, boolean deleteOnSent) {
		this.storeName = storeName;
		this.context = context;
		this.deleteOnSent = deleteOnSent;
	}

	@Override
	public void run() {
		sendPending();
	}

	private void sendPending() {

		Map<String, ?> pending = PreferenceUtils.getPreferences(this.context, storeName).getAll();
		for (String key : pending.keySet()) {

			if (DebugLog.enabled) {
				DebugLog.log("trk_admaster_send", "key : " + key);
			}

			if (this.interrupted)
				break;
			// Without a ready network the whole pass ends, leaving the remaining keys for a later
			// flush.
			if (!DisplayUtils.isNetworkReady(context)) {
				return;
			}
			try {
				Long expired = PreferenceUtils.getLong2(context, storeName, key);

				if (TextUtils.isEmpty(key)) {
					continue;
				} else if (expired > System.currentTimeMillis()) {

					String keyUrl = AdTrackConfigManager.stripPrefix(key,
							expired);
					int statusCode = new SplashStatisticsSender().send(keyUrl);

					if (DebugLog.enabled) {
						DebugLog.log("trk_admaster_status" + statusCode
								+ " keyUrl " + keyUrl);
					}

					String[] codes = AdTrackConfigManager.getInstance()
							.getArgumentsForUrl(keyUrl);

					// Example: accepted codes 200 and 204 with a returned 204 remove the key,
					// while any other code keeps it for a later pass.
					for (String code : codes) {
						if (code.equals(String.valueOf(statusCode))) {
							markSent(storeName, key);
						}
					}

				} else {
					PreferenceUtils.removePreference(context, storeName, key);
				}
			} catch (Exception e) {
				// A failure on one key is printed and the loop moves on to the next.
				e.printStackTrace();
			}
		}

	}

	private void markSent(String storeName, String key) {
		boolean flag= PreferenceUtils.removePreference(this.context, storeName, key);
		if (DebugLog.enabled) {
			DebugLog.log("trk_admaster_success", "统计发送成功，删除normal中记录"+String.valueOf(flag) + "  key  "
					+ key);
		}
	}

}
