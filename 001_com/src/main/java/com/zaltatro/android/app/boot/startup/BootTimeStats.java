/*
 * Keeps one process-wide record of app launch timing: reset classifies the launch as hot, cold or
 * warm, and getBootTime adds up durations from three BootTimeMonitor objects. One monitor comes
 * from KGApplication and two are injected through setters. Call reset, then the setters, then
 * getBootTime; the cold path also fills splashDuration and splashFaceTime as side effects. Each of
 * the three calculations ends by stopping every non-null monitor, and each adds only monitors that
 * still report not stopped, so a later call adds only monitors that are still running.
 */
package com.zaltatro.android.app.boot.startup;

import android.os.Bundle;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.splash.SplashTimeCache;
import com.zaltatro.common.app.BootTimeMonitor;

public class BootTimeStats {
    // 启动类型：0 热启动、1 冷启动、2 温启动
    private int bootType = 1;
    private long splashFaceTime = 0;
    private long splashDuration = 0;
    private BootTimeMonitor appMonitor;
    private BootTimeMonitor splashMonitor;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once without explicit locking.
     */
    private static class InstanceHolder {
        public final static BootTimeStats instance = new BootTimeStats();
    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static BootTimeStats getInstance() {
        return InstanceHolder.instance;
    }

    public void setAppMonitor(BootTimeMonitor appMonitor) {
        this.appMonitor = appMonitor;
    }

    public void setSplashMonitor(BootTimeMonitor splashMonitor) {
        this.splashMonitor = splashMonitor;
    }

    /**
     * 初始化启动信息
     *
     * @param isColdBoot 是否是冷启动
     */
    public void reset(Bundle savedInstanceState, boolean isColdBoot) {
        // The type is resolved first; the splash fields are then cleared so values from an earlier
        // launch never leak into this one.
        resolveBootType(savedInstanceState, isColdBoot);
        this.splashFaceTime = 0;
        this.splashDuration = 0;
    }

    // 判断启动类型
    private void resolveBootType(Bundle savedInstanceState, boolean isColdBoot) {
        if (isColdBoot) {
            bootType = 1;
        } else {
            if (savedInstanceState == null) {
                bootType = 0;
            } else {
                bootType = 2;
            }
        }
    }

    /**
     * 获取app启动类型
     *
     * @return 热启动、冷启动、温启动
     */
    public int getBootType() {
        return bootType;
    }

    /**
     * 获取启屏显示时间
     *
     * @return 显示时间
     */
    public long getSplashFaceTime() {
        return splashFaceTime;
    }

    /**
     * 获取启屏滞留时间
     *
     * @return 滞留时间
     */
    public long getSplashDuration() {
        return splashDuration;
    }

    /**
     * 获取当前总启动时间
     *
     * @return 启动时间
     */
    public long getBootTime() {
        long bootTime = 0;
        if (bootType == 0) {
            bootTime = getHotBootTime();
        } else if (bootType == 1) {
            bootTime = getColdBootTime();
        } else if (bootType == 2) {
            bootTime = getWarmBootTime();
        }
        return bootTime;
    }

    /**
     * 获取当前启动时间
     *
     * @return 当前启动时间
     */
    private long getColdBootTime() {
        long totalColdTime = 0; // 总时长

        BootTimeMonitor beforeMonitor = KGApplication.getBootTimeMonitor();// before monitor
        BootTimeMonitor appCreateMonitor = this.appMonitor;
        BootTimeMonitor splashUpMonitor = this.splashMonitor;

        // With a limit of 10 * 1000, a before monitor too far apart from the splash monitor is
        // stopped here, so the check at the isStopped test below leaves its duration out of the
        // total.
        if (splashUpMonitor != null && beforeMonitor != null && beforeMonitor.exceedsGap(splashUpMonitor, 10 * 1000)) {
            beforeMonitor.stop();
        }

        // Everything in this block depends on the splash monitor still running; if it is null or
        // already stopped, the result is 0 and both splash fields keep their reset value of 0.
        if (splashUpMonitor != null && !splashUpMonitor.isStopped()) {
            totalColdTime += splashUpMonitor.getDuration(); // 加上启屏滞留时长
            splashDuration = splashUpMonitor.getDuration();//获取启屏滞留时长
            new SplashTimeCache().recordDuration(splashDuration);//缓存启屏滞留时长
            if (beforeMonitor != null && !beforeMonitor.isStopped()) {
                totalColdTime += beforeMonitor.getDuration();
            }
            if (appCreateMonitor != null && !appCreateMonitor.isStopped()) {
                totalColdTime += appCreateMonitor.getDuration();
                // The face time is the splash end time minus the "splash_faced" mark on the app
                // monitor, e.g. end 5200 and mark 4000 give 1200.
                splashFaceTime = splashUpMonitor.getEndTime() - appCreateMonitor.getMarkTime("splash_faced");//获取启屏显示耗时
            }
        }

        // The monitors are stopped even when none of them was counted.
        stopMonitors(beforeMonitor, appCreateMonitor, splashUpMonitor);

        return totalColdTime;
    }

    /**
     * 获取当前热启动时间
     *
     * @return 当前热启动时间
     */
    private long getHotBootTime() {
        long totalHotTime = 0; // 总时长

        BootTimeMonitor beforeMonitor = KGApplication.getBootTimeMonitor();// before monitor
        BootTimeMonitor appCreateMonitor = this.appMonitor;
        BootTimeMonitor splashUpMonitor = this.splashMonitor;

        // All three monitors must exist and still be running, or the hot time is 0 rather than a
        // partial sum.
        if (beforeMonitor != null
                && appCreateMonitor != null && splashUpMonitor != null
                && !beforeMonitor.isStopped() && !appCreateMonitor.isStopped() && !splashUpMonitor.isStopped()) {
            totalHotTime += beforeMonitor.getDuration()
                    + appCreateMonitor.getDuration()
                    + splashUpMonitor.getDuration();
        }

        stopMonitors(beforeMonitor, appCreateMonitor, splashUpMonitor);

        return totalHotTime;
    }

    /**
     * 获取当前温启动时间
     *
     * @return 当前温启动时间
     */
    private long getWarmBootTime() {
        long totalWarmTime = 0; // 总时长

        BootTimeMonitor beforeMonitor = KGApplication.getBootTimeMonitor(); // before monitor
        BootTimeMonitor appMonitor = this.appMonitor;
        BootTimeMonitor splashMonitor = this.splashMonitor;

        // The warm path uses a tighter 5 * 1000 limit. Unlike the cold path, it never adds the app
        // monitor's duration, never sets splashFaceTime and never caches the duration.
        if (splashMonitor != null && beforeMonitor != null) {
            if (beforeMonitor.exceedsGap(splashMonitor, 5 * 1000)) {
                beforeMonitor.stop();
            }
        }

        if (splashMonitor != null && !splashMonitor.isStopped()) {
            totalWarmTime += splashMonitor.getDuration(); // 加上启屏滞留时长
            splashDuration = splashMonitor.getDuration();//获取启屏滞留时长
            if (beforeMonitor != null && !beforeMonitor.isStopped()) {
                totalWarmTime += beforeMonitor.getDuration();
            }
        }

        stopMonitors(beforeMonitor, appMonitor, splashMonitor);

        return totalWarmTime;
    }

    /**
     * 停止所有的Monitor
     *
     * @param monitors 需要停止的Monitor
     */
    private void stopMonitors(BootTimeMonitor... monitors) {
        // The array is null only when a caller passes null explicitly; null entries inside it are
        // skipped individually.
        if (null == monitors) {
            return;
        }
        for (BootTimeMonitor monitor : monitors) {
            if (null != monitor) {
                monitor.stop();
            }
        }
    }
}
