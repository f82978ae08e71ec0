/*
 * Shows a popup, at most once per expiry window, telling the user that their membership ends
 * within the next seven days. showIfNeeded is the entry point. Under a static lock it checks the
 * process-wide popupPosted flag and whether a reminder was already shown today. It then checks the
 * remote switch, a non-empty tip string, the day arithmetic in shouldRemind and the welfare popup
 * flag, and finally posts the popup 500 ms later on the supplied Handler. The last reminder time
 * is kept in a file-backed cache keyed by the login user id.
 */
package com.zaltatro.hw.app.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;

import androidx.media.R;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.hw.app.ui.dialog.VipOutOfDateTipsPopupWindow;
import com.zaltatro.hw.app.ui.dialog.WelfarePopupWindow;

/**
 * viper 会员到期前一周弹窗
 * */
public class ViperVipOutOfDateChecker {
    /**
     * Static, so once any instance posts the popup, every later showIfNeeded in this process
     * returns early; nothing in this class clears it.
     */
    public static boolean popupPosted;
    private Activity activity;
    private Handler handler;
    private VipOutOfDateTipsPopupWindow dialog;
    /**
     * A static lock shared by all instances, so the check and set of popupPosted cannot interleave
     * between two checkers.
     */
    private static Object lock = new Object();

    public ViperVipOutOfDateChecker(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        dialog = new VipOutOfDateTipsPopupWindow(KGCommonApplication.getContext());
    }

    /**
     * Rooted in the app files directory, so the stored reminder time survives restarts; a
     * CacheManager is requested on every call.
     */
    private CacheManager cacheStore() {
        return CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "viperVipOutOfDateWindow"));
    }

    /**
     * Returns milliseconds, or -1 when nothing is stored or the value does not parse; -1 is never
     * today, so a user never reminded passes the same-day check.
     */
    private long getLastRemindTime() {
        long ret = -1;
        try {
            String tmpLast = cacheStore().get(DisplayUtils.buildKey(UserVipHelper.getLoginUserId(), "viper_vip_remind_out_of_date_last_time"));
            if (!TextUtils.isEmpty(tmpLast)) {
                ret = Long.parseLong(tmpLast);
            } else {
                // The file store is empty, so this falls back to the activity cache and copies any
                // value found into the file store, where later reads find it first.
                String lastTime = CacheManager.fromActivity(activity).get(DisplayUtils.buildKey(UserVipHelper.getLoginUserId(), "viper_vip_remind_out_of_date_last_time"));
                if (!TextUtils.isEmpty(lastTime)) {
                    cacheStore().put(DisplayUtils.buildKey(UserVipHelper.getLoginUserId(), "viper_vip_remind_out_of_date_last_time"), lastTime);
                }
                // When both stores are empty, parseLong throws NumberFormatException and the catch
                // turns that into -1.
                ret = Long.parseLong(lastTime);
            }
            if (DebugLog.isLoggable()) {
                DebugLog.log("ViperVipOutOfDateChecker", "上次弹窗时间： " + ret + "\n" + "是否今天 = " + isSameDay(ret));
            }
        } catch (NumberFormatException e) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Compares the local calendar date, not a 24-hour span: a reminder at 23:50 and a check at
     * 00:10 the next day count as different days.
     */
    private boolean isSameDay(long time) {
        Time aTime = new Time();
        aTime.set(time);
        int y = aTime.year;
        int m = aTime.month;
        int d = aTime.monthDay;

        // 获取当前时间
        time = DisplayUtils.nowMillis();
        aTime.set(time);
        return y == aTime.year && m == aTime.month && d == aTime.monthDay;
    }

    public void showIfNeeded() {
        synchronized (lock) {
            if (popupPosted) {
                return;
            } else if (isSameDay(getLastRemindTime())) {
                if (DebugLog.isLoggable()) DebugLog.log("ViperVipOutOfDateChecker", "今天弹过 -- return ");
                return;
            }
            if (DebugLog.isLoggable()) {
                DebugLog.log("ViperVipOutOfDateChecker", "configCanShow:" + isConfigEnabled()
                        + " ViperTipSigned:" + UserVipHelper.getString102()
                        + " VipEndTime:" + CommonSettingPrefs.getInstance().getUserVipEndTime()
                        + " isViperWelfareTipsPopupWindowShowing:" + WelfarePopupWindow.shouldShowTips
                        + " isRemindDay:" + (shouldRemind(CommonSettingPrefs.getInstance().getUserVipEndTime())));
            }
            // shouldRemind reads the stored reminder time again, so a user already reminded during
            // this expiry week stays filtered out on later days too.
            if (isConfigEnabled() && !TextUtils.isEmpty(UserVipHelper.getString102())
                    && shouldRemind(CommonSettingPrefs.getInstance().getUserVipEndTime())
                    && !WelfarePopupWindow.shouldShowTips) {
                // Set before posting, so a second call during the 500 ms delay cannot queue
                // another popup.
                popupPosted = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long nowMillis = DisplayUtils.nowMillis();
                        // The timestamp is recorded when the runnable runs, just before the popup
                        // is shown, not when it is posted.
                        cacheStore().put(DisplayUtils.buildKey(UserVipHelper.getLoginUserId(), "viper_vip_remind_out_of_date_last_time"), String.valueOf(nowMillis));
                        dialog.showTips(activity.findViewById(R.id.title), UserVipHelper.getString102());
                    }
                }, 500);
            }
        }

    }

    /**
     * Turns the end time and the last reminder time into signed day offsets from the end; positive
     * means before expiry. It returns true when now is 1 to 7 days before the end and the last
     * reminder was not. Example: if daysBetween gives 5 from now to the end, day is 5. A last
     * reminder with remindDay 3 blocks the popup; one with remindDay 10, or no reminder at all
     * (-Integer.MAX_VALUE), allows it.
     */
    private boolean shouldRemind(String endTime) {
        long endMillis = DateFormatUtils.parseTimeMillis(endTime);
        long remindTime = getLastRemindTime();
        long currentTime = DisplayUtils.nowMillis();
        int remindDay = -Integer.MAX_VALUE;
        if (remindTime > 0) {
            if (remindTime - endMillis >= 0) {
                remindDay = -DateCheckUtils.daysBetween(endMillis, remindTime);
            } else {
                remindDay = DateCheckUtils.daysBetween(remindTime, endMillis);
            }
        }
        int day = -Integer.MAX_VALUE; // 最坏情况
        // A non-positive parsed end time keeps day at -Integer.MAX_VALUE, which isWithinWeek
        // rejects.
        if (endMillis > 0) {
            if (currentTime - endMillis >= 0) {
                day = -DateCheckUtils.daysBetween(endMillis, currentTime);
            } else {
                day = DateCheckUtils.daysBetween(currentTime, endMillis);
            }
        }

        if (DebugLog.enabled) {
            DebugLog.log("ViperVipOutOfDateChecker", "vipDay:" + day + "  lastAlertVipDay:" + remindDay);
        }
        return isWithinWeek(day) && !isWithinWeek(remindDay);
    }

    /**
     * The switch is off unless the config value is exactly 1; an absent key reads as 0.
     */
    private boolean isConfigEnabled() {
        return ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_VIPER_VIP_OUT_OF_DATE_ALERT, 0) == 1;
    }

    /**
     * Inclusive range 1..7, so day 0, past days and the -Integer.MAX_VALUE default all fall
     * outside it.
     */
    private boolean isWithinWeek(int day) {
        return day > 0 && day <= 7;
    }
}
