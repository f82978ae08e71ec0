/*
 * Samples CPU share, memory and battery temperature for this process and for a second process
 * whose pid is read from CommonSettingPrefs. The constructor starts a background HandlerThread and
 * registers a battery receiver. Each requestSample takes a first CPU reading and waits intervalMs.
 * It then takes a second reading and passes the delta ratios, plus memory figures from
 * ActivityManager, to the callback. Work goes to the HandlerThread's handler once its looper is
 * ready and to ThreadUtil2.execute before that. The receiver and the sampling runnable share the
 * temperature field and the lock, which wakes a sampler waiting for the first battery reading.
 */
package com.zaltatro.common.app.monitor.resource;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ThreadUtil2;

/**
 * 提供CPU, MEM, Temperature快速采样的接口
 * 使用方法:
 * 1. 调用构造方法启动采样器
 * 2. 轮询调用 {@link #requestSample(Callback2)} 使用
 */
public class PerformanceSampler {

    public class Sample {
        public final float availMb;
        public final float totalMb;
        public final float temperature;

        public final Usage selfUsage;
        /**
         * selfUsage describes this process; appUsage describes the process whose pid comes from
         * settings.
         */
        public final Usage appUsage;

        Sample(float temperature, float t, float a, Usage y, Usage g) {
            this.temperature = temperature;
            this.availMb = a;
            this.totalMb = t;
            this.selfUsage = y;
            this.appUsage = g;
        }
    }

    public class Usage {
        public final float cpuRatio;
        /**
         * Total PSS in kB as returned by Debug.MemoryInfo.getTotalPss.
         */
        public final float memoryKb;

        Usage(float cpuRatio, float memory) {
            this.cpuRatio = cpuRatio;
            this.memoryKb = memory;
        }
    }

    public interface Callback2{
        void onSample(Sample sample);
    }

    /**
     * Set on the sampler thread in onLooperPrepared, so it can still be null shortly after
     * construction.
     */
    private Handler workHandler;
    private int appPid = -100;
    /**
     * Delay between the two CPU readings when the handler is available; the fallback path sleeps a
     * fixed 500 ms instead.
     */
    private int intervalMs = 500;
    /**
     * -100 means no battery broadcast has arrived yet, and the sampling runnable uses it to decide
     * whether to wait.
     */
    private float temperature = -100; // unknown for default

    private BroadcastReceiver batteryReceiver;

    private final Object lock = new Object();

    public PerformanceSampler() {
        ErrorReporter.init();

        new SamplerThread("PerformanceSampler", android.os.Process.THREAD_PRIORITY_BACKGROUND).start();

        // temperature change
        batteryReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5;
                        // notifyAll then wakes a sampler blocked in lock.wait.
                        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -100) / 10.0F;

                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                }
            };

        BroadcastUtils.registerReceiver2(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void requestSample(final Callback2 callback) {
        if (callback == null) {
            ErrorReporter.report("callBack should not be null");
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                collectSample(callback);
            }
        };

        // Before the sampler thread's looper is prepared, the task runs on a ThreadUtil2 thread
        // instead.
        if (workHandler == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_opt", "workHandler null");
            }

            ThreadUtil2.execute(task);
        } else {
            workHandler.post(task);
        }
    }

    private void collectSample(Callback2 callback) {
        // Step-1: Get Pids
        final int backPid = CommonSettingPrefs.getInstance().getBackProcessPid();
        appPid = backPid;
        // Without a positive second pid no sample is taken and the callback is never called.
        if (backPid <= 0) {

            if (DebugLog.isDebug) {
                DebugLog.log("zlx_opt", " sPid: " + appPid);
            }
            return;
        }

        final int pid = android.os.Process.myPid();

        // Step-2: Calculate the CPU usage
        float totalCpu = CpuTimes.totalCpuTime();
        float cpu0 = CpuTimes.processCpuTime(pid);
        float cpu1 = CpuTimes.processCpuTime(backPid);

        // 执行具体采样逻辑
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // loading the temperature
                if (temperature == -100) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("zlx_opt", "bt: " + temperature);
                    }

                    synchronized (lock) {
                        try {
                            // Waits at most three times five seconds and leaves early once a
                            // broadcast sets the temperature.
                            for (int i = 0; i < 3 && temperature == -100; i ++) {
                                lock.wait(5000); // wait for 5 seconds to get battery status
                            }
                        } catch (InterruptedException e) {
                            DebugLog.printException(e);
                        }
                    }

                    // If the wait fails, the temperature becomes 0 and this request ends without a
                    // callback. Later requests skip the wait and report 0 until a broadcast
                    // arrives.
                    if (temperature == -100) {
                        temperature = 0;

                        if (DebugLog.isDebug) {
                            DebugLog.log("zlx_opt", "bt: " + temperature);
                        }

                        return;
                    }
                }

                float _cpuTotal = CpuTimes.totalCpuTime();
                float _cpu0 = CpuTimes.processCpuTime(pid);
                float _cpu1 = CpuTimes.processCpuTime(backPid);

                float u0 = 0, u1 = 0;

                // Ratios are computed only when total time advanced and no counter went backwards;
                // otherwise both stay 0. On API 26 and above every reading is 0, so they always
                // stay 0. Example: total 10000 to 10200 and this process 500 to 530 give u0 = 30 /
                // 200 = 0.15.
                if ((_cpuTotal != totalCpu) && (totalCpu <= _cpuTotal) && (cpu0 <= _cpu0) && (cpu1 <= _cpu1)) {
                    u0 = (_cpu0 - cpu0) / (_cpuTotal - totalCpu);
                    u1 = (_cpu1 - cpu1) / (_cpuTotal - totalCpu);
                }

                try {
                    // Step-3: collect memory, get temperature.
                    float[][] mem = readMemory(backPid);

                    // Sample takes total before available, hence index 2 and then index 1. A
                    // NullPointerException from reading memory or from the callback drops this
                    // sample without notice.
                    callback.onSample(new Sample(temperature, mem[0][2], mem[0][1], new Usage(u0, mem[0][0]), new Usage(u1, mem[1][0])));
                } catch (NullPointerException ignored) {
                }
            }
        };

        if (workHandler == null) {
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(500L);
                    runnable.run();
                }
            });
        } else {
            workHandler.postDelayed(runnable, intervalMs);
        }
    }

    // Mem: [mem0, avail, total], [mem1]
    private float[][] readMemory(int pid1) {
        Context context = KGCommonApplication.getContext();

        ActivityManager manager = ((ActivityManager) context.getSystemService("activity"));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);

        long availMb = mi.availMem >> 20; // in mb
        long totalMb = (Build.VERSION.SDK_INT < 16 ? DisplayUtils.getTotalMemory() : mi.totalMem >> 20);

        Debug.MemoryInfo[] memoryInfos = manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid(), pid1} );
        long mem0 = 0, mem1 = 0;
        if (memoryInfos != null && memoryInfos.length == 2 &&
                memoryInfos[0] != null && memoryInfos[1] != null) {
            mem0 = memoryInfos[0].getTotalPss();
            mem1 = memoryInfos[1].getTotalPss();
        }

        return new float[][] {{mem0, availMb, totalMb}, {mem1}};
    }

    private class SamplerThread extends HandlerThread {
        SamplerThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        protected void onLooperPrepared() {
            // Runs on the new thread once its looper exists and binds workHandler to it, so posted
            // tasks run there one after another.
            workHandler = new Handler(getLooper());
        }
    }
}
