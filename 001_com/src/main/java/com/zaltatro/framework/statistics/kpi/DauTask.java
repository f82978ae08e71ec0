/*
 * Daily-active variant of DayUseTask that sends stat type 4 to the Use URL at most once per
 * calendar day, tracked by a seconds timestamp in SettingPreferences. resetDayUseTime is
 * overridden with an empty body, so constructing one leaves the LoginManager day-use time
 * unchanged.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.format.DateUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class DauTask extends DayUseTask {
    public DauTask(Context context) {
        super(context);
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlUse;
    }

    @Override
    protected void resetDayUseTime() {
    }

    @Override
    public void onError(String error) {
        // Only the exact "network error" string rolls back the date. 0 seconds is never today, so
        // the next checkSendable passes again.
        if ("network error".equals(error)) {//网络异常
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "-->onFaile2");
            }
            //    清空当天的时间，下次可以重新上报
            SettingPreferences.getInstance().setNewDAUDate(0);
        }
    }

    @Override
    public boolean checkSendable() {
        // The today check and the store of the current time happen under one static lock. Of two
        // concurrent calls on the same day, only the first returns true.
        synchronized (lock) {
            if (DateUtils.isToday(SettingPreferences.getInstance().getNewDAUDate() * 1000L)) {
                return false;
            }
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "-->canSend2");
            }
            SettingPreferences.getInstance().setNewDAUDate(System.currentTimeMillis() / 1000);
            return true;
        }
    }

    static final byte[] lock = new byte[0];
    protected final String logTag = "StatisticsNewDAU";

    @Override
    protected int getStatType() {
        return 4;
    }
}
