/*
 * Samples this process's CPU share and memory every 500 ms on the LooperHolder handler, and keeps
 * the latest values for callers to read through the getters. Each run of the task samples and then
 * posts itself again, so start begins the loop and stop removes the pending run. CPU use comes
 * from the growth in process CPU time divided by the growth in total CPU time between two
 * consecutive samples; memory figures come from MemoryStats.
 */
package com.zaltatro.common.app.monitor.frame;

import com.zaltatro.common.app.monitor.LooperHolder;
import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.resource.CpuTimes;
import com.zaltatro.common.app.monitor.resource.MemoryStats;

public class PerfSampler {

    private boolean valid = false;
    private float javaHeap = 0;
    private float cpuPercent = 0;
    private float pss = 0;
    private float privateDirty = 0;
    private long procTime = 0;
    /**
     * Zero means no baseline yet. The first sample only stores the two counters and returns, so
     * the figures become meaningful from the second run, 500 ms later.
     */
    private long lastSystemTime = 0;
    private long lastProcTime = 0;

    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            sample();
            schedule();
        }
    };

    private void schedule() {
        LooperHolder.getLoopHandler().postDelayed(sampleTask, 500);
    }

    public boolean isValid() {
        return valid;
    }

    public float getJavaHeap() {
        return javaHeap;
    }

    public long getProcTime() {
        return procTime;
    }

    public float getCpuPercent() {
        return cpuPercent;
    }

    public float getPss() {
        return pss;
    }

    public void setPss(float pss) {
        this.pss = pss;
    }

    public void setPrivateDirty(float privateDirty) {
        this.privateDirty = privateDirty;
    }

    public float getPrivateDirty() {
        return privateDirty;
    }

    private void setCpuPercent(float ratio) {
        // ratio is a fraction stored as a percentage: 0.25 becomes 25.
        cpuPercent = ratio * 100.0f;
    }

    public void start() {
        schedule();
    }

    public void stop() {
        LooperHolder.getLoopHandler().removeCallbacks(sampleTask);
    }

    private void sample() {
        try {
            long systemTime = CpuTimes.totalCpuTime();
            long procTime = CpuTimes.processCpuTime(android.os.Process.myPid());
            if (lastSystemTime == 0 || lastProcTime == 0) {
                lastProcTime = procTime;
                lastSystemTime = systemTime;
                return;
            }
            this.procTime = procTime;
            // Example: total CPU time rising by 200 while process time rises by 50 gives 50 / 200
            // = 0.25, so 25%. An unchanged total, or a process time lower than before, yields 0
            // instead of dividing by zero or going negative.
            if (systemTime != lastSystemTime && lastProcTime <= procTime) {
                setCpuPercent((procTime - lastProcTime) / (float) (systemTime - lastSystemTime));
            } else {
                setCpuPercent(0);
            }
            lastProcTime = procTime;
            lastSystemTime = systemTime;
            MemoryStats.MemorySnapshot stats = MemoryStats.getMemoryStats(MonitorManager.getInstance().getAppContext(), android.os.Process.myPid());
            // Shifting right by 10 divides by 1024, so 204800 becomes 200.
            setPss(stats.processInfo.getTotalPss() >> 10);
            setPrivateDirty(stats.processInfo.getTotalPrivateDirty() >> 10);
            valid = stats.lowMemory;
            javaHeap = (stats.threshold >> 10);
        } catch (Exception e) {
            // Any exception zeroes cpuPercent and leaves the other fields as they were. The loop
            // keeps running, because run() still calls schedule() afterwards.
            setCpuPercent(0);
        }
    }
}
