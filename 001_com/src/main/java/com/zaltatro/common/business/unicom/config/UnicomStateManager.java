/*
 * Decides whether the current user counts as a Unicom user from the network state and saved proxy
 * preferences. getInstance keeps the context from its first call.
 */
package com.zaltatro.common.business.unicom.config;

import android.content.Context;

import com.zaltatro.common.business.chinanet.prefs.ChinaNetDialogPreferences;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetProxyPreferences;
import com.zaltatro.common.utils.DisplayUtils;

public class UnicomStateManager {
	private static UnicomStateManager instance;

	Context context;

	public UnicomStateManager(Context context) {
		this.context = context;
	}

	public static UnicomStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UnicomStateManager(context);
		}
		return instance;
	}

	/**
	 * Returns true only when there is a non-Wi-Fi data connection, the current traffic SIM is
	 * valid and equals the available SIM, the proxy status is 2, and the strict 4G SIM flag is
	 * set. Every other combination returns false.
	 */
	public boolean isUnicomUser() {
		String sim = ChinaNetDialogPreferences.getInstance()
				.getCurrentTrafficSim();
		// 数据连接状况
		if (DisplayUtils.isNetworkConnected(context)
				&& !DisplayUtils.isWifiConnected(context)) {
			// SIM卡是否支持
			if (PeriodUtils.isValidNumber(sim)
					&& sim.equals(ChinaNetProxyPreferences.getInstance()
							.getAvailableSim())) {
				if (ChinaNetProxyPreferences.getInstance().getProxyStatus() == 2
						&& ChinaNetProxyPreferences.getInstance()
								.isStrict4gSim()) {
					return true;
				}
			}
		}
		return false;
	}

	public void release() {

	}
}
