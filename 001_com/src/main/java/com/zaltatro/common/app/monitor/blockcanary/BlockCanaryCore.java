package com.zaltatro.common.app.monitor.blockcanary;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.zaltatro.common.app.monitor.LooperHolder;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;

/**
 * Times each message that the main looper dispatches through its logging printer. When one runs
 * longer than the threshold, the main thread's stack (sampled once the threshold has passed) goes
 * to the listener as a BlockInfo.
 */
public final class BlockCanaryCore {
    private static BlockCanaryCore sInstance;
    private static BlockCanaryContext sConfig;

    private BlockListener listener;
    private long startMs;
    private long startThreadMs;
    private volatile String sampledStack;

    private final Runnable stackSampler = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append(e.toString()).append('\n');
            }
            sampledStack = sb.toString();
        }
    };

    public final Printer printer = new Printer() {
        @Override
        public void println(String x) {
            if (x == null) {
                return;
            }
            if (x.startsWith(">>>>>")) {
                onDispatchStart();
            } else if (x.startsWith("<<<<<")) {
                onDispatchEnd();
            }
        }
    };

    private BlockCanaryCore() {
    }

    public static void setConfig(BlockCanaryContext config) {
        sConfig = config;
    }

    public static synchronized BlockCanaryCore getInstance() {
        if (sInstance == null) {
            sInstance = new BlockCanaryCore();
        }
        return sInstance;
    }

    public void setListener(BlockListener listener) {
        this.listener = listener;
    }

    private int threshold() {
        return sConfig != null ? sConfig.getBlockThreshold() : new BlockCanaryContext().getBlockThreshold();
    }

    private void onDispatchStart() {
        startMs = System.currentTimeMillis();
        startThreadMs = SystemClock.currentThreadTimeMillis();
        sampledStack = null;
        LooperHolder.getLoopHandler().postDelayed(stackSampler, threshold());
    }

    private void onDispatchEnd() {
        if (startMs == 0) {
            return;
        }
        LooperHolder.getLoopHandler().removeCallbacks(stackSampler);
        long endMs = System.currentTimeMillis();
        long timeCost = endMs - startMs;
        if (timeCost > threshold() && listener != null) {
            long threadTimeCost = SystemClock.currentThreadTimeMillis() - startThreadMs;
            listener.onBlock(BlockCanary.getContext(),
                    new BlockInfo(startMs, endMs, timeCost, threadTimeCost, sampledStack));
        }
        startMs = 0;
    }
}
