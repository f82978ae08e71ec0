/*
 * Tracks a daily listening allowance for a parental-control mode and enforces it together with a
 * 22:00–06:00 night window. Play time builds up in the static totalPlayTime and is saved through
 * YoungModePreferences. It grows through addPlayTime, which the 5-second ticks of the
 * CountDownTimer created by startCountDown call, or is set directly by setTotalPlayTime; isNewDay
 * schedules a reset once the yyyy-MM-dd date differs from todayDate. handleRestriction checks the
 * hour and the remaining allowance: at night it broadcasts a close action, and when time is used
 * up it shows a password dialog or posts a PendingAction on the EventBus. Timer start and stop run
 * on the main thread, while addPlayTime and resetTotalPlayTime update the shared counters under
 * the class monitor.
 */
package com.zaltatro.common.youngmode;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.setting.YoungModeChangedEvent;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.privacy.PrivacyDetailActivity;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.protocol.UserInfoModel;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 青少年模式控制类
 */
public class YoungModeManager {
    /**
     * Holds -1 until loadLimitMinutes first reads the config. After that the value is cached for
     * the life of the process, so later config changes are not seen.
     */
    private static int limitMinutes = -1; //从配置中读到的 时长限制
    private static boolean timerFlag;
    private static CountDownTimer countDownTimer;
    private static YoungModeBuyTipDialog youngModeDialog;
    private static HashMap<Long, Integer> sessionRecords = new HashMap<>();
    private static boolean expiryLocked = false;
    public static boolean initialized = false;
    /**
     * Milliseconds, because getRemainingTime subtracts it from minutes * 60 * 1000. Seeded from
     * preferences when the class loads.
     */
    private static long totalPlayTime = YoungModePreferences.getInstance().getTimeLength(); /*总播放时长*/
    /**
     * Compared by isNewDay with today's yyyy-MM-dd string, which is the same format
     * resetTotalPlayTime writes back.
     */
    private static String todayDate = YoungModePreferences.getInstance().getTimeLengthDay(); /*播放总时长的日期*/
    /**
     * Guards startCountDown against creating a second timer. Set after start and on every tick,
     * and cleared by onFinish and stopTimer.
     */
    public static boolean timerRunning = false; //计时器是否运行中
    private static volatile boolean youngModeOn = true;
    public static volatile boolean pauseRequested; //暂停请求
    private static boolean limitFlag = false;
    private static volatile boolean pausedByYoungMode; //是否被青少年模式暂停

    /**
     * Integer division rounds down to whole minutes. For example, 2,399,999 ms gives 39, so with a
     * 40-minute limit time is up only from 2,400,000 ms.
     */
    public static boolean isTimeUp() {
        int limitMinutes = loadLimitMinutes();
        return totalPlayTime / 1000 / 60 >= limitMinutes;
    }

    public static boolean getPausedByYoungMode() {
        return pausedByYoungMode;

    }

    public static void setPausedByYoungMode(boolean pausedByYoungMode) {
        YoungModeManager.pausedByYoungMode = pausedByYoungMode;
    }

    public static boolean getYoungModeOn() {
        return youngModeOn;
    }



    public static void setYoungModeOn(boolean youngModeOn) {
        YoungModeManager.youngModeOn = youngModeOn;
    }

    private static volatile boolean settingPageShowing; //青少年模式设置页是否在前台
    private static volatile boolean statePageShowing; //青少年模式状态页是否在前台

    public static void setSettingPageShowing(boolean showing) {
        settingPageShowing = showing;
    }

    public static void setStatePageShowing(boolean showing) {
        statePageShowing = showing;
    }

    /**
     * A config value of 0 is treated as unset and replaced by 40 minutes. Any other value,
     * including negatives, is used as read.
     */
    private static int loadLimitMinutes() {
        if (limitMinutes == -1) {
            limitMinutes = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_TEENAGER_MODE_DAILY_PLAY_TIME);
            if (limitMinutes == 0)
                limitMinutes = 40;
        }
        return limitMinutes;
    }

    /**
     * Works from the hour and minute fields only, so the expiry lands on 06:00 plus the current
     * seconds. Examples: at 23:20 the minute is non-zero, giving 23-23+6 = 6 h and 60-20 = 40 min;
     * at 03:00 it gives 3 h 0 min; at exactly 06:00 it gives 24 h, the next morning. The longest
     * span, 24 h = 86,400,000 ms, still fits in int arithmetic.
     */
    public static void lockUntilMorning() {
        expiryLocked = true;
        long currentTime = System.currentTimeMillis();
        String hourStr = DateFormatUtils.formatMillis(currentTime, "HH");
        String minuteStr = DateFormatUtils.formatMillis(currentTime, "mm");
        int hour = Integer.parseInt(hourStr);
        int minute = Integer.parseInt(minuteStr);
        int deltaHour, deltaMinute;
        // 计算到次日 6 点的时长
        if (hour < 6) {
            if (minute == 0) {
                deltaHour = 6 - hour;
                deltaMinute = 0;
            }else {
                deltaHour = 5 - hour;
                deltaMinute = 60 - minute;
            }
        } else {
            if (minute == 0) {
                deltaHour = 24 - hour + 6;
                deltaMinute = 0;
            } else {
                deltaHour = 23 - hour + 6;
                deltaMinute = 60 - minute;
            }
        }
        long expiredMS = currentTime + (deltaHour * 60 + deltaMinute) * 60 * 1000;
        if (DebugLog.isDebug()) {
            StringBuilder builder =
                    new StringBuilder("关闭夜间模式，过期时间 ").append(expiredMS).append("， 格式化： ").append
                            (DateFormatUtils.formatMillis(expiredMS, "yyyy-MM-dd HH:mm:ss"));
            DebugLog.e("YoungMode", builder.toString());
        }
        // 关闭模式，写入时间标识
        YoungModePreferences.getInstance().setIgnoreNight(expiredMS);
    }

    /**
     * Negative once the allowance is exceeded. Example: a 40-minute limit with 1,000,000 ms played
     * gives 2,400,000 - 1,000,000 = 1,400,000 ms.
     */
    public static long getRemainingTime() {

        return loadLimitMinutes() * 60 * 1000 - totalPlayTime;
    }

    /**
     * Stores now plus the full configured limit as the ignore-time expiry. It does not look at how
     * much has already been played.
     */
    public static void startDurationLimit() {
        long currentTimeExpired = System.currentTimeMillis() +  loadLimitMinutes() * 60 * 1000;
        if (DebugLog.isDebug()) {
            StringBuilder builder =
                    new StringBuilder("关闭时长限制，过期时间 ").append(currentTimeExpired).append("， 格式化： ").append
                            (DateFormatUtils.formatMillis(currentTimeExpired, "yyyy-MM-dd " +
                                    "HH:mm:ss"));
            DebugLog.e("YoungMode", builder.toString());
        }
        YoungModePreferences.getInstance().setIgnoreTime(currentTimeExpired);
    }

    /**
     * 设置总播放时长
     */
    public static void setTotalPlayTime(long playTime) {
        // Same condition as isYoungModeActive: outside the active mode the call is ignored and
        // nothing is saved.
        if (!(UserVipHelper.hasParentalPassword() &&
                !UserVipHelper.isParentalPatternOverdue())) {
            return;
        }
        totalPlayTime = playTime;

        /*将播放时长写入本地*/
        YoungModePreferences.getInstance().setTimeLength(totalPlayTime);
        if (DebugLog.isDebug()) {
            DebugLog.e("YoungMode", "setPlayTime: " + playTime + ",总时长：" + totalPlayTime);
        }
    }

    /**
     * 增加播放时长
     * @param time
     * @param isStart 为 false 时不累加
     */
    public static void addPlayTime(long time, boolean isStart) {
        // Calls with isStart false, and any call while the mode is inactive, leave the counter
        // untouched.
        if (!isStart) {
            return;
        }
        if (!(UserVipHelper.hasParentalPassword() &&
                !UserVipHelper.isParentalPatternOverdue())) {
            return;
        }

        synchronized (YoungModeManager.class) {
            // A zero in-memory counter is reloaded from preferences before adding, so a stored
            // total is not overwritten by a count that starts again from zero.
            if (totalPlayTime == 0) {
                totalPlayTime = YoungModePreferences.getInstance().getTimeLength();
            }
            // isNewDay has side effects. On a date change it schedules the reset and returns true,
            // so this call's time is not added. The reset task takes the same class lock, so it
            // runs only after this block ends.
            if (!isNewDay()) {
                totalPlayTime += time;
                YoungModePreferences.getInstance().setTimeLength(totalPlayTime);
            }
        }
        if (DebugLog.isDebug()) {
            DebugLog.e("YoungMode", "addPlayTime: " + time + ",总时长：" + totalPlayTime);
        }
    }

    /**
     * Returns true when a restriction applied and was acted on, and false when the mode is
     * inactive or no restriction holds. Night (type 2) only broadcasts the close action. Time used
     * up (type 1) shows YoungModePasswordDialog on the main thread when a context is given.
     * Otherwise, or if showing it fails, a PendingAction is posted for an EventBus subscriber.
     */
    public static boolean handleRestriction(final Context context, final YoungModePasswordDialog.YoungModeCallback
            callback) {
        if (!(UserVipHelper.hasParentalPassword() &&
                !UserVipHelper.isParentalPatternOverdue())) {
            return false;
        }
        final int type = getCurrentRestrictionType();
        if (DebugLog.DEBUG) {
            DebugLog.e("YoungMode", "type: " + type);
        }
        if (type > 0) {
            if (type == 2) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action_close_young_mode"));
                return true;
            }
            // The timer callbacks in startCountDown call this with a null context, so they always
            // take this path.
            if (context == null) {
                PendingAction pAction = new PendingAction(type, callback);
                EventBus.getDefault().post(pAction);
                return true;
            } else {
                Observable.just(type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer type) {
                        new YoungModePasswordDialog(context, type,
                                callback).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        EventBus.getDefault().post(new PendingAction(type, callback));
                    }
                });

                return true;
            }
        } else {
            return false;
        }
    }

    public static void setTimerFlag(boolean flag) {
        timerFlag = flag;
    }

    /**
     * If both stored strings are empty, every user is allowed. Otherwise the MD5 of userId must
     * equal string113 or one of the comma-separated entries of string181. An empty userId is
     * refused in that case.
     */
    public static boolean isAllowedUser(String userId) {
        Md5Helper helper = new Md5Helper();
        String string113 = UserVipHelper.getDeprecatedString113();
        String string181 = UserVipHelper.getString181();
        if (TextUtils.isEmpty(string113) && TextUtils.isEmpty(string181)) {
            return true;
        }
        if (TextUtils.isEmpty(userId)) {
            return false;
        } else {
            String md5 = helper.getMd5(userId);
            if (string113.equals(md5)) {
                return true;
            }
            List<String> list = Arrays.asList(string181.split(","));
            if (list.contains(md5)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns 3 when a parental password exists but the pattern is overdue (isYoungModeForced),
     * and 1 in every other case.
     */
    public static int getModeType() {
        if (isYoungModeForced())
            return 3;
        else
            return 1;
    }

    /**
     * Runs on the main thread, where the timer was created. If no timer was ever built, nothing is
     * cancelled or saved.
     */
    public static void stopTimer() {
        Observable.just(null).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            timerRunning = false;
                            if (DebugLog.DEBUG) {
                                DebugLog.e("YoungMode", "长音频停止计时，总播放时长 " + totalPlayTime);
                            }
                            YoungModePreferences.getInstance().setTimeLength(totalPlayTime);
                        }
                        return null;
                    }
                }).subscribe();
    }


    /**
     * 获取播放限制模式
     * @return 夜间为 2，时长用完为 1，否则为 0
     */
    private static int getCurrentRestrictionType() {
        // Night is judged by the hour alone: 22 through 23 and 0 through 5. isExempt returns false
        // unconditionally, so the night window always applies. Night wins over the allowance: at
        // 23:00 with time used up, the result is still 2.
        int type = 0;
        String dateTime = DateFormatUtils.formatDate(new Date(), "HH");
        int curHour = Integer.parseInt(dateTime);
        if (!isExempt() && (curHour >= 22 || curHour < 6)) {
            type = 2;
        }

        if (type > 0) {
            return type;
        }
        if (isTimeUp()) {
            type = 1;
        }

        return type;
    }

    /**
     * 判断青少年模式是否打开
     *
     * @return true展示，false不展示
     */
    public static boolean isYoungModeActive() {
        // Active means a parental password exists and the pattern is not overdue. The same test is
        // written inline in setTotalPlayTime, addPlayTime and handleRestriction.
        return UserVipHelper.hasParentalPassword() &&
                !UserVipHelper.isParentalPatternOverdue();
    }


    /**
     * 是否强制青少年模式
     */
    public static boolean isYoungModeForced() {
        // The password exists but the pattern is overdue, which is the opposite case to
        // isYoungModeActive.
        return UserVipHelper.hasParentalPassword() &&
                UserVipHelper.isParentalPatternOverdue();
    }


    /**
     * 关闭青少年模式
     */
    public static void stopYoungMode() {
        // The reset of the counters runs asynchronously on TaskExecutor. The timer is stopped only
        // when isTimerNeeded reports it as relevant, and the stored preferences are then cleared.
        resetTotalPlayTime();
        if (isTimerNeeded()) {
            stopTimer();
        }
        expiryLocked = false;
        YoungModePreferences.getInstance().clearAll();

    }

    /**
     * 开始计时
     */
    public static void startCountDown() {
        // Cheap early exit. The check is repeated on the main thread below, because two calls can
        // both pass here before either one has started a timer.
        if(timerRunning) {
            return;
        }
        Observable.just(null).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        if (timerRunning) {
                            return null;
                        }
                        // The countdown lasts exactly the remaining allowance, so onFinish fires
                        // when it runs out. For example, 1,400,000 ms remaining gives about 280
                        // ticks.
                        final long remaining = getRemainingTime();
                        if (DebugLog.DEBUG) {
                            StringBuilder builder = new
                                    StringBuilder("长音频开始计时，剩余时长 ").append(remaining);
                            DebugLog.e("YoungMode", builder.toString());
                        }
                        // With no allowance left, the restriction is applied and playback paused
                        // at once, without creating a timer.
                        if (remaining <= 0) {
                            YoungModeManager.handleRestriction(null, null);
                            PlaybackServiceUtil.pause();
                            return null;
                        }
                        // Each 5 s tick adds 5000 ms to the total. timerRunning is set as soon as
                        // the timer starts.
                        countDownTimer = new CountDownTimer(remaining, 1000 * 5) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                addPlayTime(1000 * 5, true);
                                timerRunning = true;
                                if (DebugLog.DEBUG) {
                                    StringBuilder builder = new
                                            StringBuilder("长音频已经播放，总播放时长 ").append(totalPlayTime);
                                    DebugLog.e("YoungMode", builder.toString());
                                }
                                //夜间模式，暂停播放
                                if (isYoungModeActive()) {
                                    // During the night window each tick only pauses active
                                    // playback. It does not cancel the timer or call
                                    // handleRestriction.
                                    String dateTime = DateFormatUtils.formatDate(new Date(), "HH");
                                    int curHour = Integer.parseInt(dateTime);
                                    if (curHour >= 22 ||
                                    curHour < 6) {
                                        if (DebugLog.DEBUG) {
                                            DebugLog.e("YoungMode", "夜间模式，暂停播放");
                                        }
                                        if (PlaybackServiceUtil.isPlaying()) {
                                            PlaybackServiceUtil.pause();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFinish() {
                                // Tick accumulation can drift from the timer's length, so the
                                // total is pinned to exactly the limit (40 minutes gives 2,400,000
                                // ms). This makes isTimeUp true and getRemainingTime zero, and
                                // setTotalPlayTime saves the value.
                                timerRunning = false;
                                if (isYoungModeActive()) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.e("YoungMode", "青少年模式，长音频已经播放，总播放时长已经用完 ");
                                    }
                                    /*超时，将总播放时长设置为允许时长*/
                                    totalPlayTime = loadLimitMinutes() * 60 * 1000;
                                    setTotalPlayTime(totalPlayTime);

                                    handleRestriction(null, null);
                                    PlaybackServiceUtil.pause();
                                } else {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.e("YoungMode", "已经不是青少年了，长音频已经播放，总播放时长已经用完 ");
                                    }
                                    // When the mode turned inactive while counting, the expired
                                    // allowance is not enforced; the mode's counters and
                                    // preferences are cleared instead.
                                    stopYoungMode();
                                }
                            }
                        };
                        countDownTimer.start();
                        timerRunning = true;
                        return null;
                    }
                }).subscribe();
    }

    /**
     * True only in the active mode, and only when this class's timer is running or the radio
     * source is both selected and playing.
     */
    private static boolean isTimerNeeded() {
        boolean shouldTimer = isYoungModeActive() && (timerRunning || (PlaybackServiceUtil.isRadioPlaying() && PlaybackServiceUtil.isPlaying()));
        return shouldTimer;
    }

    /**
     * Runs on a background thread through TaskExecutor, so callers keep seeing the old totals
     * until the task runs. It stamps today's date in the same yyyy-MM-dd format that isNewDay
     * compares against.
     */
    public static void resetTotalPlayTime() {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                synchronized (YoungModeManager.class) {
                    totalPlayTime = 0;

                    todayDate = DateFormatUtils.formatDate(new Date(), "yyyy-MM-dd");
                    YoungModePreferences.getInstance().setTimeLength(totalPlayTime);
                    YoungModePreferences.getInstance().setTimeLengthDay(todayDate);
                }
                if (DebugLog.DEBUG) {
                    StringBuilder builder = new StringBuilder("重置播放总时长 ").append(totalPlayTime).append(", today:").append(todayDate);
                    DebugLog.e("YoungMode", builder.toString());
                }
            }
        });
    }

    /**
     * 判断是否是新的一天
     */
    public static boolean isNewDay() {
        // A plain string comparison with todayDate. On a mismatch it triggers the asynchronous
        // reset and stops a relevant timer before returning true.
        String today = DateFormatUtils.formatDate(new Date(), "yyyy-MM-dd");
        boolean isResetTotalTime = (!today.equals(todayDate));
        if (isResetTotalTime) {
            resetTotalPlayTime();
            if (isTimerNeeded()) {
                stopTimer();
            }
        }

        if (DebugLog.DEBUG) {
            DebugLog.e("YoungMode", "isResetTotalTime: " + isResetTotalTime);
        }
        return isResetTotalTime;
    }

    public static void setLimitFlag(boolean limitFlag) {
        YoungModeManager.limitFlag = limitFlag;
    }

    /**
     * The base URL comes from config, with a fixed page as fallback. Parameters are appended
     * starting with "?", so the base is expected to carry no query of its own. mid is left out
     * when it is "0" and dfid when it is "-". The nickname is URL-encoded but the login id is not.
     */
    public static void openAppealPage(@NonNull Context context, String title, boolean isFromDialog) {
        String mAppealUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenCommonUrlH5YoungmodeAppeal);
        if (TextUtils.isEmpty(mAppealUrl)) {
            mAppealUrl = "https://activity.example/vo-activity/88126a70-9b62-11ea-bef4-2545751340cb/index.html";
        }

        StringBuffer buf = new StringBuffer();
        buf.append("?appid=").append(DisplayUtils.getAppId());
        String mid = DisplayUtils.getMid(context);
        if (!TextUtils.equals(mid, "0")) {
            buf.append("&mid=").append(mid);
        }

        buf.append("&plat=1");
        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash();
        if (!TextUtils.equals(dfid, "-")) {
            buf.append("&dfid=").append(dfid);
        }

        if (UserVipHelper.hasLoginUser()) {
            buf.append("&nickName=").append(UrlEncodeUtils.urlEncode
                    (UserVipHelper.getNickname())).append("&kgid=").append(UserVipHelper.getLoginUserId());
        }

        String url = mAppealUrl + buf.toString();
        if (DebugLog.isDebug()) {
            StringBuilder builder = new StringBuilder("appeal ").append("requst url").append(url);
            DebugLog.e("YoungMode", builder.toString());
        }
        Intent intent = new Intent(context, PrivacyDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from_dialog", isFromDialog);
        context.startActivity(intent);
    }

    /**
     * Status 1 with a non-empty password saves it with the days remaining: -1 means no expiry, and
     * otherwise (expiredAt - now in seconds) / 86,400, so 172,800 s ahead gives 2.0 and past dates
     * go negative. Status 0 saves an empty password with -2. Any other status changes nothing and
     * posts no event.
     */
    public static void saveLoginExtendInfo(UserInfoModel.UserDataInfo extendInfo) {
        if (DebugLog.isDebug()) {
            DebugLog.e("YoungMode", "LoginExtendInfo:save" + extendInfo.toString());
        }

        if (extendInfo.getStatus() == 1 && !TextUtils.isEmpty(extendInfo.getPwdString())) {
            if (extendInfo.getExpiredAt() == -1) {
                saveDeadlineInfo(extendInfo.getPwdString(), -1);
            } else {
                float days = (float)(extendInfo.getExpiredAt() - DisplayUtils.currentTimeSeconds()) / (3600 * 24);
                saveDeadlineInfo(extendInfo.getPwdString(), days);
            }

            EventBus.getDefault().post(new YoungModeChangedEvent());

        } else if (extendInfo.getStatus() == 0) { //禁用
            saveDeadlineInfo("", -2);
            EventBus.getDefault().post(new YoungModeChangedEvent());
        }
    }

    /**
     * The save time is stored in milliseconds next to the remaining days, so readers can measure
     * how long ago the remaining time was saved.
     */
    public static void saveDeadlineInfo(String password, float cloudPasswordRemainTime) {
        UserVipHelper.setString181(password);
        YoungModePreferences.getInstance().setParentalPasswordCloud(password);
        YoungModePreferences.getInstance().setCloudPasswordRemainTime(cloudPasswordRemainTime);
        YoungModePreferences.getInstance().setCloudPasswordSetTime(System.currentTimeMillis());
    }

    /**
     * Writes the same values as the disabled (status 0) path, -2 remaining and an empty password,
     * and also clears string113 and sets the save time to -1.
     */
    public static void clearLoginInfo() {
        UserVipHelper.setString181("");
        UserVipHelper.setDeprecatedString113("");
        YoungModePreferences.getInstance().setParentalPasswordCloud("");
        YoungModePreferences.getInstance().setCloudPasswordRemainTime(-2);
        YoungModePreferences.getInstance().setCloudPasswordSetTime(-1L);
    }

    public static void showYoungModeDialog(Context context){
        showDialogOfType(context, 1);
    }
    /**
     * Any dialog already open is dismissed first, so at most one is tracked. A null context is
     * ignored, and the new dialog cannot be closed by touching outside it.
     */
    public static void showDialogOfType(Context pContext, int pType) {
        if (pContext == null) {
            return;
        }
        if (youngModeDialog != null) {
            youngModeDialog.dismiss();
            youngModeDialog = null;
        }
        youngModeDialog = new YoungModeBuyTipDialog(pContext, pType);
        youngModeDialog.setCanceledOnTouchOutside(false);
        youngModeDialog.show();
    }

    public static boolean isExempt() {
        return false;
    }

    /**
     * The same value as the type that showYoungModeDialog passes to showDialogOfType.
     */
    public static int getDefaultType(){
        return 1;
    }
}
