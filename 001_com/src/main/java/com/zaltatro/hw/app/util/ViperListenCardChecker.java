/*
 * Asks the server at most about once an hour whether the current user can receive a listen card.
 * It then stores a per-user last-check time, updates the receive state in UserVipHelper and posts
 * a ViperScore event. The stored time is not always the real check time: depending on the reply it
 * is moved a day ahead or some minutes back. That shift makes the next call's interval test wait
 * longer or allow a check sooner. getLastCheckTime reads the time from a dedicated cache file,
 * copying it over from the default cache when only that one holds it.
 */
package com.zaltatro.hw.app.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.hw.app.ui.model.ViperScore;
import com.zaltatro.hw.biz.protocol.ViperListenCardProtocol;

import de.greenrobot.event.EventBus;

public class ViperListenCardChecker {

    private Activity activity;

    /**
     * The lock is static, so all instances share it and only one check runs at a time.
     */
    private static Object lock = new Object();

    /**
     * When true, both interval tests are skipped and the server is asked whenever the feature is
     * open.
     */
    private boolean ignored;

    public ViperListenCardChecker(Activity activity) {
        this(activity, false);
    }

    public ViperListenCardChecker(Activity activity, boolean ignored) {
        this.activity = activity;
        this.ignored = ignored;
    }

    private CacheManager getCacheStore() {
        return CacheManager
                .get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "viperListenCardWindowACache"));
    }

    /**
     * Returns -1 when neither cache holds a parsable value: an empty old value makes parseLong
     * throw NumberFormatException, which is caught. Since -1 is below any current time, it never
     * blocks a check.
     */
    private long getLastCheckTime() {
        long lastCheckTime = -1;
        try {
            String value = getCacheStore().getAsString(DisplayUtils.buildKey(UserVipHelper.getUserId(),
                    "viper_check_listen_card_last_time"));
            if (!TextUtils.isEmpty(value)) {
                lastCheckTime = Long.parseLong(value);
            } else {
                // 从旧缓存迁移
                String oldValue = CacheManager.getDefault(activity).getAsString(DisplayUtils.buildKey(UserVipHelper
                                .getUserId(),
                        "viper_check_listen_card_last_time"));
                if (!TextUtils.isEmpty(oldValue)) {
                    // Copying the old value into the dedicated store lets later reads skip the
                    // default cache.
                    getCacheStore().put(DisplayUtils.buildKey(UserVipHelper.getUserId(),
                            "viper_check_listen_card_last_time"), oldValue);
                }
                lastCheckTime = Long.parseLong(oldValue);
            }
        } catch (NumberFormatException e) {
        }
        if (DebugLog.isDebug()) {
            DebugLog.debug("ViperListenCardChecker", "上次检查时间： " + lastCheckTime);
        }
        return lastCheckTime;
    }

    public void checkListenCard() {
        synchronized (lock) {
            if (!DisplayUtils.isListenCardOpen()) {
                if (DebugLog.isDebug()) {
                    DebugLog.debug("ViperListenCardChecker", "不显示试听卡的情况，无需检查");
                }
                return;
            }

            long currentTime = DisplayUtils.getCurrentTime();
            long lastCheckTime = getLastCheckTime();
            if (DebugLog.isDebug()) {
                DebugLog.debug("ViperListenCardChecker", "currentTime:" + currentTime + " lastCheckTime:"
                        + lastCheckTime + " ignored:" + ignored);
            }
            if (!ignored) {
                // Skips the request within one hour after the stored time. For example, a stored
                // 10:00 skips at 10:40 but requests at 11:00.
                if (currentTime > lastCheckTime
                        && currentTime - lastCheckTime < 1 * 60 * 60 * 1000) { // 间隔一个小时
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("ViperListenCardChecker", "检查间隔没有一小时");
                    }
                    return;
                } else if (currentTime < lastCheckTime) {
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("ViperListenCardChecker", "今天已经赠送了，明天再检查");
                    }
                    return;
                }
            }

            try {
                ViperListenCardProtocol viperListenCardProtocol = new ViperListenCardProtocol();
                ViperListenCardProtocol.ViperListenCardRequestResult viperListenCardRequestResult = viperListenCardProtocol
                        .fetch();
                if (viperListenCardRequestResult != null) {
                    // Only a reply with status 1 and non-null data updates anything. Any other
                    // reply, or a thrown exception, leaves the stored time unchanged, so the next
                    // call checks again.
                    if (viperListenCardRequestResult.status == 1) {
                        if (viperListenCardRequestResult.data != null) {
                            int canReceive;
                            if (viperListenCardRequestResult.data.canReceive) {
                                canReceive = 1;
                                // When a card can be received and the listen card status is 0,
                                // storing now plus 24 hours holds off checks for a day through the
                                // future-time branch.
                                if (UserVipHelper.getListenCardStatus() == 0){ // 推迟一天再检查
                                    currentTime += 24 * 60 * 60 * 1000;
                                }
                            } else {
                                // Storing a time delayMinutes in the past shortens the next wait.
                                // For example, with delayMinutes 30 the next check is allowed 30
                                // minutes from now instead of an hour.
                                canReceive = 0;
                                // 保存的时间提前 delayMinutes 分钟
                                currentTime -= viperListenCardRequestResult.data.delayMinutes * 60 * 1000;
                            }
                            if (DebugLog.isDebug()) {
                                DebugLog.debug("ViperListenCardChecker", "currentTimeMillis:" +  DisplayUtils.getCurrentTime()
                                        + " saveCurrentTime:" + currentTime);
                            }
                            getCacheStore().put(DisplayUtils.buildKey(UserVipHelper
                                    .getUserId(), "viper_check_listen_card_last_time"), String.valueOf(currentTime));
                            UserVipHelper.setListenCardReceiveState(canReceive);
                            EventBus.getDefault().post(new ViperScore(canReceive));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
