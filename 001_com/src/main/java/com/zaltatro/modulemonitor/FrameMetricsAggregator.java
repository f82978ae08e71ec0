package com.zaltatro.modulemonitor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the frame metrics of the windows added to it. Each window counts its frames and its
 * missed frames (longer than one 60 Hz frame); each missed frame is kept as a FrameRecord with the
 * durations (ms) of the metric types that the mask selects, total duration first, and a null
 * record closes each run of missed frames. The metrics arrive on the main thread, where exec also
 * runs its work, so the counts are read and written there alone.
 */
public class FrameMetricsAggregator {
    private static final long FRAME_BUDGET_NS = 16_666_667L;

    /** The metric types in mask-bit order: total, input, layout/measure, draw, sync, command, swap, delay, animation. */
    private static final int[] METRICS = {
            FrameMetrics.TOTAL_DURATION, FrameMetrics.INPUT_HANDLING_DURATION,
            FrameMetrics.LAYOUT_MEASURE_DURATION, FrameMetrics.DRAW_DURATION, FrameMetrics.SYNC_DURATION,
            FrameMetrics.COMMAND_ISSUE_DURATION, FrameMetrics.SWAP_BUFFERS_DURATION,
            FrameMetrics.UNKNOWN_DELAY_DURATION, FrameMetrics.ANIMATION_DURATION};

    private final int metricTypes;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Window, WindowMetrics> windows = new HashMap<>();
    private final Map<Window, Window.OnFrameMetricsAvailableListener> listeners = new HashMap<>();

    public FrameMetricsAggregator(int metricTypes) {
        this.metricTypes = metricTypes;
    }

    public void exec(Runnable r) {
        mainHandler.post(r);
    }

    public synchronized boolean isWindowAdded(Window window) {
        return windows.containsKey(window);
    }

    public synchronized WindowMetrics getMetrics(Window window) {
        return windows.get(window);
    }

    public void add(Window window) {
        final WindowMetrics metrics = new WindowMetrics();
        synchronized (this) {
            if (window == null || windows.containsKey(window)) {
                return;
            }
            windows.put(window, metrics);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            Window.OnFrameMetricsAvailableListener listener = new Window.OnFrameMetricsAvailableListener() {
                @Override
                public void onFrameMetricsAvailable(Window w, FrameMetrics frameMetrics, int dropCount) {
                    onFrame(metrics, frameMetrics);
                }
            };
            synchronized (this) {
                listeners.put(window, listener);
            }
            window.addOnFrameMetricsAvailableListener(listener, mainHandler);
        }
    }

    public void remove(Window window) {
        Window.OnFrameMetricsAvailableListener listener;
        synchronized (this) {
            windows.remove(window);
            listener = listeners.remove(window);
        }
        if (listener != null && Build.VERSION.SDK_INT >= 24) {
            try {
                window.removeOnFrameMetricsAvailableListener(listener);
            } catch (RuntimeException e) {
                // the window no longer reports metrics
            }
        }
    }

    private void onFrame(WindowMetrics metrics, FrameMetrics frameMetrics) {
        long total = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION);
        synchronized (this) {
            metrics.frames++;
            if (total > FRAME_BUDGET_NS) {
                metrics.duration++;
                List<Long> timings = new ArrayList<>();
                for (int i = 0; i < METRICS.length; i++) {
                    if ((metricTypes & (1 << i)) != 0) {
                        timings.add(frameMetrics.getMetric(METRICS[i]) / 1_000_000L);
                    }
                }
                long[] timestamps = new long[timings.size()];
                for (int i = 0; i < timestamps.length; i++) {
                    timestamps[i] = timings.get(i);
                }
                metrics.records.add(new FrameRecord(metricTypes, timestamps));
                metrics.inMissedRun = true;
            } else if (metrics.inMissedRun) {
                metrics.records.add(null);
                metrics.inMissedRun = false;
            }
        }
    }

    /** One window's counts: all frames, missed frames, and the missed frames' records. */
    public static class WindowMetrics {
        public final List<FrameRecord> records = new ArrayList<>();
        public int frames;
        public int duration;
        private boolean inMissedRun;
    }

    /** One missed frame: the mask of the metric types recorded, and their durations in ms. */
    public static class FrameRecord {
        public final int type;
        public final long[] timestamps;

        public FrameRecord(int type, long[] timestamps) {
            this.type = type;
            this.timestamps = timestamps;
        }
    }
}
