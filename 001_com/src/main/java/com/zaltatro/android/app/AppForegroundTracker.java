/*
 * Decides whether the app as a whole is in the foreground by watching every activity's lifecycle,
 * and runs the side effects of each switch. A pause does not mark the app background at once: it
 * schedules a check one second later that only acts if no activity resumed in between, so moving
 * between activities never flips the state. On a return to the foreground it hides the floating
 * views, posts AppBackgroundEvent(false) and moves usage timing back to screen-on. On going to the
 * background it shows those views, starts the background timing and statistics, and tells
 * ForegroundHelper listeners. The flags are shared between the lifecycle callbacks and the
 * runnables posted to one handler.
 */
package com.zaltatro.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.zaltatro.android.app.event.AppBackgroundEvent;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.notify.KGMsgNotifBuilder;
import com.zaltatro.android.notify.MsgNotifClickHandler;
import com.zaltatro.common.apm.performance.PerformanceApm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.statistics.PlayTimeStatistics;
import com.zaltatro.common.statistics.easytrace.UseTimeManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.android.common.misc.StayTimeReporter;

import de.greenrobot.event.EventBus;

@TargetApi(14)
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks, ForegroundStateProvider {

    /**
     * Created by the first register call; getInstance returns null until then.
     */
    private static volatile AppForegroundTracker instance;
    /**
     * Handler() binds to the looper of the thread that builds the tracker, so every delayed
     * runnable below runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The background check from the latest pause. Each resume and each new pause removes it, so
     * only the most recent pause can mark the app background.
     */
    private Runnable pendingBackgroundTask;
    private boolean foreground;
    /**
     * True from a pause until the next resume. The delayed check needs it still set, which is how
     * it knows no activity resumed in the meantime.
     */
    private boolean paused;
    /**
     * Set for 2500 ms after each return to the foreground. If the background check fires inside
     * that window, it skips the delayed timing switch.
     */
    private boolean skipNextResume;
    /**
     * Carries a return that landed on SplashActivity over to the next resumed activity.
     */
    private boolean splashReturnPending;
    private Activity currentActivity;
    private boolean deskLyricEnabled = false;


    private AppForegroundTracker(boolean isShowDeskLyric) {
        deskLyricEnabled = isShowDeskLyric;
    }

    /**
     * A later call keeps the first instance and its desk-lyric flag, ignores the new flag, and
     * registers that same instance with the given app again.
     */
    public static void register(Application app, boolean isShowDeskLyric) {
        if (instance == null) {
            instance = new AppForegroundTracker(isShowDeskLyric);
            app.registerActivityLifecycleCallbacks(instance);
            if (DebugLog.enabled) {
                DebugLog.log("hch-desklyric", "instance == null  registerActivityLifecycleCallbacks");
            }
        } else {
            app.registerActivityLifecycleCallbacks(instance);
            if (DebugLog.enabled) {
                DebugLog.log("hch-desklyric", "instance != null  registerActivityLifecycleCallbacks");
            }
        }
    }

    public static ForegroundStateProvider getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (DebugLog.enabled) {
            DebugLog.log("hch-desklyric", "onActivityResumed-------");
        }
        this.currentActivity = activity;
        ForegroundHelper.getInstance().setActivity(activity);
        paused = false;
        // For example, once a background check has run, foreground is false, so the next resume
        // counts as returning.
        boolean wasBackground = !foreground;
        boolean returning = wasBackground || splashReturnPending;
        foreground = true;

        KGSystemUtil.setForegroundFlag(foreground, this.currentActivity.getClass());
        KGSystemUtil.setRealTimeTopActivityName(this.currentActivity.getClass());

        if (wasBackground) {
            ForegroundHelper.getInstance().resumeFromBackground();
        }
        if (deskLyricEnabled) {
            UserVipHelper.setAppForeground(foreground);
        }

        // Cancels the check left by the previous pause. A pause followed by a resume within 1000
        // ms, as in an activity switch, therefore never reaches the background state.
        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
        }

        // A resume into SplashActivity still sets foreground but skips this block. The next
        // non-splash activity then runs the block for that return.
        splashReturnPending = returning && activity instanceof SplashActivity;
        // Example: the app returns on SplashActivity, so returning is true, splashReturnPending
        // becomes true and this block is skipped. The next activity then resumes with foreground
        // already true, but returning is still true, so the block runs and the pending flag resets
        // to false.
        if (returning && !(activity instanceof SplashActivity)) {

            PlaybackServiceUtil.hideDeskLyric();
            PlaybackServiceUtil.hideMusicIdentifyView();
            PlaybackServiceUtil.hideUsbFloatView();
            EventBus.getDefault().post(new AppBackgroundEvent(false));
            if (
                    PlaybackServiceUtil.isKuqunModuleLoaded()) {
                NotificationHelper.getInstance().cancel(1002);
            }

            PerformanceApm.getInstance().setBackend(false);
            if (DebugLog.enabled) {
                DebugLog.log("hch-desklyric", "first start kugou or restart kugou hideDeskLyric ");
            }
            if (DebugLog.enabled) {
                DebugLog.log("xhc", "回到前台" + activity.getClass().getName() + " LockScreenAction " + UserVipHelper.getLockScreenAction());
            }
            // Opens the window read by the background check. A return followed by a background
            // check within 2.5 s skips the background timing.
            skipNextResume = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipNextResume = false;
                }
            }, 2500);
            UserVipHelper.setBackgroundPlayTiming(false);
            // After 2000 ms, and only if the app is still foreground, switches usage timing from
            // screen-off to screen-on.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (foreground) {
                        UseTimeManager.getInstance().startScreenOnTiming();
                        UseTimeManager.getInstance().stopScreenOffTiming();
                        if (UserVipHelper.isFlag86()) {
                            UseTimeManager.getInstance().stopPlaybackTiming();
                        }
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (DebugLog.enabled) {
            DebugLog.log("hch-desklyric", "onActivityPaused-------" + activity);
        }

        paused = true;
        // Replaces any earlier pending check, so at most one is queued at a time.
        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
        }

        KGSystemUtil.setRealTimeTopActivityName(null);

        // Runs 1000 ms after this pause. It acts only if the app was foreground and is still
        // paused, meaning no resume came in between.
        handler.postDelayed(pendingBackgroundTask = new Runnable() {
            @Override
            public void run() {

                if (foreground && paused) {
                    foreground = false;
                    KGSystemUtil.setForegroundFlag(foreground, null);
                    KGSystemUtil.setRealTimeTopActivityName(null);
                    if (deskLyricEnabled) {
                        UserVipHelper.setAppForeground(foreground);

                        //判断是否为快速恢复
                        if (!skipNextResume) {

                            // After another 500 ms, stops screen-on timing. When the lock-screen
                            // action is 2, screen-off timing starts instead of posting the
                            // background event.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UseTimeManager.getInstance().stopScreenOnTiming();
                                    if (UserVipHelper.getLockScreenAction() == 2) {
                                        UseTimeManager.getInstance().startScreenOffTiming();
                                    } else {
                                        if (UserVipHelper.isFlag86()) {
                                            UserVipHelper.setBackgroundPlayTiming(true);
                                            UseTimeManager.getInstance().startPlaybackTiming();
                                            UseTimeManager.getInstance().stopScreenOffTiming();
                                        }
                                        EventBus.getDefault().post(new AppBackgroundEvent(true));
                                    }
                                }
                            }, 500);
                        } else {
                            if (DebugLog.enabled) {
                                DebugLog.log("xhc", "快速恢复，忽略此次状态");
                            }
                        }

                    }
                    // These views are shown on every background switch, whatever deskLyricEnabled
                    // holds.
                    PlaybackServiceUtil.showDeskLyric();
                    PlaybackServiceUtil.showMusicIdentifyView();
                    PlaybackServiceUtil.showUsbFloatView();

                    if (PlaybackServiceUtil.isKuqunModuleLoaded()) {
                        NotificationHelper.getInstance().showNotification(KGMsgNotifBuilder.class, MsgNotifClickHandler.class, 1002, "酷群语音直播中", "点击返回酷群", "", null);
                    }
                    PlayTimeStatistics.setCurrentState(4);
                    // Playback statistics start only if something is playing at the moment of the
                    // switch.
                    if (PlaybackServiceUtil.isPlaying()) {
                        PerformanceApm.getInstance().recordScene(10);
                        PlayTimeStatistics.startStatistic();
                    }
                    PerformanceApm.getInstance().setBackend(true);
                    // Listeners hear about the switch only after all the state and view changes
                    // above are done.
                    ForegroundHelper.getInstance().stopFromForeground();
                    if (DebugLog.enabled) {
                        DebugLog.log("hch-desklyric", "fapp is on background and  showDeskLyric ");
                    }

                }
            }
        }, 1000);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (DebugLog.enabled) {
            DebugLog.log("hch-desklyric", "onActivityStopped-------");
        }
        // Runs on every activity stop, whether or not the app is leaving the foreground.
        StayTimeReporter.getInstance(KGCommonApplication.getContext()).reportStayInKtv(false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
