/*
 * Process-wide singleton holding the splash state for one launch. That state is the current
 * Splash, readiness flags, and a touch window used to decide whether early touches are swallowed.
 * Touches and showSplash both lead to tryShowAd, which opens the splash ad entry at most once
 * until the state is reset. postFinishReport runs reportSplashResult on TaskExecutor; it sends
 * boot APM from BootTimeStats, splash trace events and the splash APM record, then clears the
 * per-launch state.
 */
package com.zaltatro.android.app.boot.startup;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.splash.SplashExposer;
import com.zaltatro.android.splash.SplashState;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.android.splash.entity.SplashApmData;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.BootApm;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SplashManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SplashManager instance;
    private Splash splash = null;// 当前闪屏
    private Splash lastSplash = null;// 上一次闪屏
    private boolean canShowSplash = false;
    private boolean needReportFinish = false;// 需要上报启动完成
    private boolean readyToShowAd = false;// 主页可交互，可显示广告
    private boolean adShown = false;// 广告是否已显示
    /**
     * Once set, handleTouch stops intercepting touches until resetSplashState clears it.
     */
    private boolean touchExpired = false;
    private Rect touchArea;
    /**
     * SystemClock.uptimeMillis at recordShowUptime, the same time base as MotionEvent.getDownTime;
     * 0 means no show time has been recorded.
     */
    private long splashShowUptime;
    /**
     * Cached by reportBootApm so that reportSplashApm can pass it to stopData; reportBootApm must
     * therefore run first.
     */
    private long bootTime;
    /**
     * Stays 0 until reportSplashApm turns it into 4; resetSplashState does not clear it.
     */
    private int fsCode = 0;//默认空
    public boolean clickedFlag = false;//是否已点击
    public int sourceType = -1;
    public int networkType = -1;
    public boolean skipFlag = false;//是否点击跳过
    public boolean adExposed = false;
    public boolean adFlag = false;
    private boolean paraFlag = false;//闪屏是否由参接口下发

    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the per-launch flags and the splash. lastSplash, fsCode, touchArea,
     * splashShowUptime, bootTime, paraFlag and the public flags keep their values.
     */
    private void resetSplashState() {
        splash = null;
        canShowSplash = false;
        needReportFinish = false;
        readyToShowAd = false;
        adShown = false;
        touchExpired = false;
    }

    public void setSplash(Splash splash) {
        this.splash = splash;
    }

    public void setSplashReady(boolean isReady) {
        canShowSplash = isReady;
    }

    public void markFinished() {
        needReportFinish = true;
    }

    public void markAdReady() {
        readyToShowAd = true;
    }

    /**
     * 闪屏界面是否截获TouchEvent事件
     */
    public boolean handleTouch(MotionEvent event, MediaActivity mediaActivity) {
        if (touchExpired) {
            return false;
        }
        // A touch is swallowed when no show time is recorded or the finger went down before the
        // splash appeared. With the show time at 1000, a down at 950 is intercepted, while a down
        // at 1200 expires touch handling for good.
        boolean isMissTouch = splashShowUptime == 0 || event.getDownTime() < splashShowUptime;
        if (!isMissTouch) {
            touchExpired = true;
            return false;
        }
        // Uses raw screen coordinates; a touch inside the skip area is still consumed but does not
        // open the ad.
        boolean isSkipEvent = touchArea != null && touchArea.contains((int) event.getRawX(), (int) event.getRawY());
        DebugLog.d("burone-", "getDownTime = " + event.getDownTime() + ", uptimeMillis = " + splashShowUptime + ", isSkipEvent = " + isSkipEvent);
        if (!isSkipEvent) {
            tryShowAd(mediaActivity, splash);
        }
        // The event is consumed whether or not the ad opened.
        return true;
    }

    public void setTouchArea(Rect area) {
        touchArea = area;
    }

    public void recordShowUptime() {
        splashShowUptime = SystemClock.uptimeMillis();
    }

    public boolean showSplash(MediaActivity mediaActivity) {
        // Returns false until markAdReady has been called.
        if (readyToShowAd) {
            return tryShowAd(mediaActivity, splash);
        }
        return false;
    }

    private boolean tryShowAd(MediaActivity mediaActivity, Splash splash) {
        if (adShown) {
            return false;
        }
        // The flag is set before the splash and readiness checks, so a failed or impossible
        // attempt still uses up the single chance.
        adShown = true;
        if (splash != null && canShowSplash) {
            boolean result = AdvertiseUtils.handleSplashEntry(mediaActivity, splash);
            reportAdShown(result);
            return result;
        } else {
            return false;
        }
    }

    private void reportAdShown(boolean result) {
        // Only a successful ad entry is tracked, and the tracking runs on TaskExecutor rather than
        // the caller's thread.
        if (!result) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceIds.SPLASH_AD_ENTER));
            }
        });
    }

    public void postFinishReport() {
        TaskExecutor.getInstance().execute(new FinishRunnable());
    }

    private class FinishRunnable implements Runnable {
        public void run() {
            reportSplashResult();
        }
    }

    private void reportSplashResult() {
        // Boot APM goes first because it stores bootTime for reportSplashApm; resetSplashState
        // comes last so every report still sees the current splash and flags.
        reportBootApm();

        if (splash != null) {
            if (splash.isImgFileValid()) {//gif闪屏文件可展示
                // This check and the ignore check below are independent, so one splash can submit
                // two GifParseTask traces with different labels.
                if (DisplayUtils.getGifShowCount(KGApplication.getContext()) <= 0) {//gif闪屏未展示
                    CommonServiceUtil2.submitEasyTrace(new GifParseTask(KGApplication.getContext(),
                            CommonEasyTraceIds.SPLASH_GIF_PARSE,"其他"));
                }
                if (splash.isIgnoreSplash()) {//gif闪屏未展示
                    CommonServiceUtil2.submitEasyTrace(new GifParseTask(KGApplication.getContext(),
                            CommonEasyTraceIds.SPLASH_GIF_PARSE,"忽略"));
                }
            }
            // Media type 3 is treated as gif elsewhere in this class. The network type is
            // refreshed here and sent with the public click, skip, exposure and ad flags as
            // strings.
            if(splash.getMediaType()==3){
                networkType = DisplayUtils.getNetworkTypeValue(KGApplication.getContext());
                CommonServiceUtil2.submitEasyTrace(new ItemTask(KGApplication.getContext(),
                        EasyTraceIds.GIF_SPLASH_STATS).setSvar1(String.valueOf(sourceType)).setSvar2(String.valueOf(networkType)).setIvar1(String.valueOf(clickedFlag)).setIvarr2(String.valueOf(skipFlag)).setIvar3(String.valueOf(adExposed)).setIvar4(String.valueOf(adFlag)));

            }
            if (splash.shouldShowImage()) {
                // Exposure is skipped only for type-3 media while SplashState is disabled.
                if(!(splash.getMediaType()==3 && !SplashState.getInstance().enabled)){
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                                EasyTraceIds.SPLASH_EXPOSE)
                                .setSvar1(String.valueOf(splash.getId())));
                SplashExposer.expose(splash);
                }
            }
        }

        // Only sent if markFinished was called during this launch.
        if (needReportFinish) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                            EasyTraceIds.SPLASH_FINISH));
        }

        reportSplashApm();
        resetSplashState();
    }

    private void reportBootApm() {
        boolean showImage = splash != null && splash.shouldShowImage();
        boolean isValidImage = showImage && splash.isImgFileValid();
        long bootTime = BootTimeStats.getInstance().getBootTime();
        int bootType = BootTimeStats.getInstance().getBootType();
        long splashTime = BootTimeStats.getInstance().getSplashFaceTime();
        long mainPageTime = BootTimeStats.getInstance().getSplashDuration();
        this.bootTime = bootTime;
        // bootTime is stored even when it is 0 or negative, and then nothing is reported, so
        // reportSplashApm later stops its data with that value.
        if (bootTime <= 0) {
            return;
        }
        // 冷启动
        if (bootType == 1) {
            // The image-related BootApm fields are set only on a cold boot with an image shown and
            // a positive face time, but mainPageTime is set on every cold boot.
            if (showImage && splashTime > 0) {
                BootApm.splashTime = splashTime;
                BootApm.hasSplashImage = true; // 闪屏是否配置了图
                BootApm.isValidImage = isValidImage; // 是否是可用的闪屏图
                BootApm.hasVoice = !TextUtils.isEmpty(splash.voicePath); // 是否有语音闪屏
                BootApm.isGif = splash.getMediaType() == 3 ? true : false; // 是否是gif闪屏
            }
            BootApm.mainPageTime = mainPageTime;
        }
        BootApm.report(bootTime, bootType);
        Log.d("burone-boot", "apm-40000 --> bootType = " + bootType + ", bootTime = " + bootTime +
                ", splashTime = " + splashTime + ", mainPageTime = " + mainPageTime);
    }

    // 上报闪屏广告显示性能和事件
    public void reportSplashApm() {
        if (splash == null) {
            return;
        }
        // Error 107 is recorded when the splash was never marked ready and is not an empty splash.
        // hasError is then read back from the APM data, so errors recorded earlier also count.
        boolean hasError = !canShowSplash && !splash.isEmptySplash();
        if (hasError) {
            splash.getApmData().setErrorCode(107);
        }
        SplashApmData apmData = splash.getApmData();
        hasError = apmData.hasError();

        // 上报性能
        ApmReporter.getInstance().startData(ApmDataEnum.APM_SHOW_SPLASH, 0L);
        if (hasError) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "te", apmData.hasError() ? "E4" : "E5");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "position", apmData.getOnlineCountText());
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "fs", apmData.getErrorCodeText());
        }
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "ad_ind", SplashApmData.getApmCode(splash) + "");
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "para", paraFlag ? "1" : "2");//是否是参数下发的闪屏
        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_SHOW_SPLASH, !hasError);
        ApmReporter.getInstance().stopData(ApmDataEnum.APM_SHOW_SPLASH, bootTime);
        reportApm(ApmDataEnum.APM_SHOW_SPLASH);

        //参数下发的闪屏未展示则上报此条
        if (!paraFlag) {
            // fsCode becomes 4 only while it is still 0 and lastSplash holds a non-empty splash,
            // and it keeps that value across later resets.
            if (isValidSplash(lastSplash) && fsCode == 0) {
                fsCode = 4;
            }

            ApmReporter.getInstance().startData(ApmDataEnum.APM_SHOW_SPLASH, 0L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "te", "E4");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "position", "01");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "fs", fsCode + "");
            if (isValidSplash(lastSplash)) {
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "ad_ind", SplashApmData.getApmCode(splash) + "");
            }
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SHOW_SPLASH, "para", "1");//是否是参数下发的闪屏
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_SHOW_SPLASH, false);
            ApmReporter.getInstance().stopData(ApmDataEnum.APM_SHOW_SPLASH, bootTime);
            reportApm(ApmDataEnum.APM_SHOW_SPLASH);
        }
    }

    /**
     * Null and empty splashes both count as invalid.
     */
    private boolean isValidSplash(Splash splash) {
        return splash != null && !splash.isEmptySplash();
    }

    // 后台服务未连接时，等连接后再上报
    private void reportApm(final ApmDataEnum dataEnum) {
        // If the service is bound, the data ends at once. Otherwise a callback ends it on the next
        // connection and unregisters itself, so it runs a single time.
        if (BackgroundServiceUtil.isServiceBound()) {
            ApmReporter.getInstance().endData(dataEnum, -2L);
        } else {
            BackgroundServiceUtil.addServiceCallback(new BackgroundServiceUtil.ServiceCallback() {
                @Override
                public void onConnected() {
                    ApmReporter.getInstance().endData(dataEnum, -2L);
                    BackgroundServiceUtil.removeServiceCallback(this);
                }

                @Override
                public void onDisconnected() {
                }
            });
        }
    }
}
