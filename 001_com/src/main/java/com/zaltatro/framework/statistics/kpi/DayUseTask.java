/*
 * Sends a once-per-day usage record with stat type 3 through DayUseTask2, gated on the
 * NewTodayUseDate preference stored in seconds. The constructor calls the overridable
 * resetDayUseTime, which zeroes the LoginManager day-use time unless a subclass replaces it.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.format.DateUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class DayUseTask extends DayUseTask2 {

	public DayUseTask(Context context) {
		super(context);
		resetDayUseTime();
	}

	protected void resetDayUseTime() {
		LoginManager.setDayUseTime(0);
	}


	@Override
    public void onError(String error) {
        if (!DateUtils.isToday(SettingPreferences.getInstance().getNewTodayUseDate() * 1000L)) {
			if ("network error".equals(error)) {
				LoginManager.setDayUseTime(System.currentTimeMillis() / 1000);
			}
		}
	}

	@Override
	public boolean checkSendable() {

		// Stored seconds are multiplied by 1000 for isToday. The date is written before sending,
		// so a second call on the same day returns false.
		if (DateUtils.isToday(SettingPreferences.getInstance().getNewTodayUseDate() * 1000L)) {
			return false;
		}
        SettingPreferences.getInstance().setNewTodayUseDate(System.currentTimeMillis() / 1000);
		if (DebugLog.enabled) {
			DebugLog.log("StatisticsNew", "-->add DayUseTask record");
		}

		return true;
	}

	@Override
	protected int getStatType() {
		return 3;
	}
}
