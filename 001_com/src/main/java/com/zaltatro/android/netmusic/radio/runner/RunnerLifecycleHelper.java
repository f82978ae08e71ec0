/*
 * Suspends two playback features while any running-page host is alive and restores them when the
 * last host goes away. Hosts call onHostCreate and onHostDestroy in pairs. The shared counter
 * makes only the first create run onEnterRunPage, and only the destroy that brings the count back
 * to zero run onExitRunPage. The single RunPageLifecycle instance turns off shake-to-switch and
 * stops a running sleep timer on entry. It keeps the remaining time, the selected timer option and
 * the pause moment in the protected fields so that exit can restart the timer with whatever time
 * is left.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RunnerLifecycleHelper {
    /**
     * Creates and destroys must be paired, because the enter and exit hooks fire only on the moves
     * from 0 to 1 and from 1 to 0.
     */
    protected AtomicInteger refCount = new AtomicInteger();

    /**
     * A value of -1 in these three fields means no sleep timer was paused; onExitRunPage puts them
     * back to -1 once it has handled a saved timer.
     */
    protected long alarmMillisLeft = -1;
    protected long pauseStartMillis = -1;
    protected int savedAlarmTimer = -1;

    private static class LifecycleHelperHolder {
        /**
         * Built on the first getInstance call, when this holder class is first loaded.
         */
        private static RunnerLifecycleHelper INSTANCE = new RunPageLifecycle();
    }

    public static RunnerLifecycleHelper getInstance() {
        return LifecycleHelperHolder.INSTANCE;
    }

    public void onHostCreate(Object host) {
        if (com.zaltatro.common.utils.DebugLog.isDebug)
            com.zaltatro.common.utils.DebugLog.debug("RadioRunnerActiviyHelper", "onCreate:" + host.getClass().getSimpleName());
        if (refCount.get() == 0)
            onEnterRunPage();
        refCount.getAndIncrement();
    }

    public void onHostDestroy(Object host) {
        if (com.zaltatro.common.utils.DebugLog.isDebug)
            com.zaltatro.common.utils.DebugLog.debug("RadioRunnerActiviyHelper", "onDestroy:" + host.getClass().getSimpleName());
        // The decrement comes before the check, so the destroy that takes the count from 1 to 0 is
        // the one that triggers the exit hook.
        refCount.getAndDecrement();
        if (refCount.get() == 0)
            onExitRunPage();
    }

    protected abstract void onEnterRunPage();

    protected abstract void onExitRunPage();

    private static class RunPageLifecycle extends RunnerLifecycleHelper {

        @Override
        protected void onEnterRunPage() {
            Context context = KGCommonApplication.getContext();
            if (AudioPlaybackUtils.isAccountFlagSet(context)) {
                PlaybackServiceUtil.disableShakeToSwitch();
                if (com.zaltatro.common.utils.DebugLog.isDebug)
                    com.zaltatro.common.utils.DebugLog.debug("RadioRunnerActiviyHelper", "进入跑步页面，暂停摇一摇切歌");
            }

            // The timer's remaining millis are captured before it is set to 0, and the broadcast
            // with 0 tells listeners the timer is off.
            if (BackgroundServiceUtil.getSleepMillisLeft() > 0) {
                savedAlarmTimer = LoginManager.getAlarmSelectedIndex();
                pauseStartMillis = System.currentTimeMillis();
                alarmMillisLeft = BackgroundServiceUtil.getSleepMillisLeft();
                BackgroundServiceUtil.setSleepTimerMillis(0);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.sleep.alarm.timer").putExtra("alarm_time", 0));
                if (com.zaltatro.common.utils.DebugLog.isDebug)
                    com.zaltatro.common.utils.DebugLog.debug("RadioRunnerActiviyHelper", "进入跑步页面，暂停定时关机，alarmMillieLeft＝" + (alarmMillisLeft));
            }
        }

        @Override
        protected void onExitRunPage() {
            Context context = KGCommonApplication.getContext();
            if (AudioPlaybackUtils.isAccountFlagSet(context)) {
                PlaybackServiceUtil.enableShakeToSwitch();
                if (com.zaltatro.common.utils.DebugLog.isDebug)
                    com.zaltatro.common.utils.DebugLog.debug("RadioRunnerActiviyHelper", "退出跑步页面，恢复 摇一摇切歌");
            }
            if (alarmMillisLeft > 0 || pauseStartMillis > 0) {
                // Time spent on the page is subtracted, so the timer acts as if it kept counting.
                // For example, 1,200,000 ms left and 300,000 ms on the page give 900,000 ms, which
                // is broadcast and saved as 15 minutes; a result of zero or less restarts nothing.
                long timeLeft = alarmMillisLeft - (System.currentTimeMillis() - pauseStartMillis);
                if (timeLeft > 0) {
                    LoginManager.setAlarmSelectedIndex(savedAlarmTimer);
                    BackgroundServiceUtil.setSleepTimerMillis(timeLeft);
                    Intent intent = new Intent("com.zaltatro.viper.action.sleep.alarm.timer");
                    // Minutes are truncated by integer division, so 899,999 ms gives 14, while the
                    // service gets the exact millis.
                    intent.putExtra("alarm_time", timeLeft / 1000 / 60);
                    BroadcastUtils.send(intent);
                    LoginManager.setAlarmMinutes((int) (timeLeft / 1000 / 60));
                    if (com.zaltatro.common.utils.DebugLog.isDebug)
                        com.zaltatro.common.utils.DebugLog.debug("RadioRunnerActiviyHelper", "退出跑步页面，恢复定时关机，timeLeft＝" + timeLeft);
                }
                alarmMillisLeft = -1;
                pauseStartMillis = -1;
                savedAlarmTimer = -1;
            }
        }

    }
}
