/*
 * Tracks frame metrics per activity window between a named baseline and a later collection. A
 * window becomes eligible once onWindowEvent registers its activity. markBaseline then starts
 * aggregator tracking and stores a PageSnapshot of the current record count and cumulative frames
 * and duration under a key. collectSample subtracts that snapshot from the aggregator's current
 * totals and returns the records added since. Several keys can be open on one window, and tracking
 * and the window's snapshots are dropped when its last key is collected or its activity is
 * unregistered.
 */
package com.zaltatro.common.app.monitor.component.metrics;

import android.app.Activity;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Pair;
import android.view.Window;

import com.zaltatro.common.app.monitor.MonitorUtils;
import com.zaltatro.modulemonitor.FrameMetricsAggregator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageMetricsTracker {
    /**
     * Only windows listed here can get a baseline; the value is the activity's simple class name,
     * which findWindow matches against.
     */
    private Map<Window, String> windowNames = new HashMap<>();
    /**
     * Window to sample key to snapshot; an inner map exists only while at least one key on that
     * window is open.
     */
    private Map<Window, Map<String, PageSnapshot>> windowSamples = new HashMap<>();

    private FrameMetricsAggregator aggregator = new FrameMetricsAggregator(511);

    public void clear() {
        windowSamples.clear();
        windowNames.clear();
    }

    /**
     * Registers or unregisters an activity window by event code.
     *
     * @param source page object
     * @param event 2: register, 1073741826: unregister
     *
     * @return true: captured, false, ignored.
     */
    public boolean onWindowEvent(Object source, int event) {
        // Both known codes return true even when source is not an Activity, in which case nothing
        // changes; any other code returns false.
        if (event == 2) {
            if (source instanceof Activity) {
                Activity a = (Activity) source;
                String name = source.getClass().getSimpleName();
                windowNames.put(a.getWindow(), name);
            }

            return true;
        } else if (event == 1073741826) {
            if (source instanceof Activity) {
                Window window = ((Activity) source).getWindow();
                // Unregistering also stops aggregator tracking and discards open baselines, so a
                // later collectSample for that window returns null.
                aggregator.remove(window);
                windowSamples.remove(window);
                windowNames.remove(window);
            }

            return true;
        }

        return false;
    }

    public List<String> getPageNames() {
        // Returns a copy, so callers cannot change the registry; two activities of the same class
        // yield the same name twice.
        return new ArrayList<>(windowNames.values());
    }

    public Window findWindow(String name) {
        for (Map.Entry<Window, String> entry : windowNames.entrySet()) {
            // Matching ignores case and returns the first hit in HashMap iteration order, which is
            // unspecified when names repeat; no match gives null.
            if (entry.getValue().equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }

        return null;
    }

    public void execute(Runnable r) {
        aggregator.exec(r);
    }

    /**
     * Mark the baseline for source.
     *
     * @param source window, activity, fragment
     * @param key sample key
     */
    public void markBaseline(Object source, String key) {
        MonitorUtils.assertMainThread();

        Window window = getWindow(source);
        // Windows not registered through onWindowEvent get no baseline and no aggregator tracking.
        if (!this.windowNames.containsKey(window)) {
            return;
        }

        if (!aggregator.isWindowAdded(window)) {
            aggregator.add(window);
        }

        if (window != null) {
            Map<String, PageSnapshot> s = windowSamples.get(window);
            if (s == null) {
                s = new HashMap<>();
                windowSamples.put(window, s);
            }

            FrameMetricsAggregator.WindowMetrics  metrics = aggregator.getMetrics(window);
            // A repeated key keeps its first baseline, and nothing is stored until the aggregator
            // has metrics for the window.
            if (s.containsKey(key) || metrics == null) {
                return;
            }

            s.put(key, new PageSnapshot(metrics.records.size(), new FrameDelta(metrics.frames, metrics.duration)));
        }
    }

    @Nullable
    public Pair<FrameDelta, List<FrameMetricsAggregator.FrameRecord>> collectSample(Object source, String key) {
        MonitorUtils.assertMainThread();

        Window window = getWindow(source);
        Map<String, PageSnapshot> samples = windowSamples.get(window);
        if (samples != null) {
            FrameMetricsAggregator.WindowMetrics metrics = aggregator.getMetrics(window);
            PageSnapshot s = samples.get(key);
            if (s != null && metrics != null) {
                // Example: baseline frames 120 and duration 2000 against current frames 180 and
                // duration 3100 give a delta of 60 frames and 1100 duration.
                int frames = metrics.frames - s.baseline.frames;
                int duration = metrics.duration - s.baseline.duration;

                // The key is consumed here, so collecting the same key again returns null until
                // markBaseline stores it anew.
                samples.remove(key);

                Pair<FrameDelta, List<FrameMetricsAggregator.FrameRecord>> sample =
                        new Pair<>(new FrameDelta(frames, duration),
                                new ArrayList<>(metrics.records.subList(s.startIndex, metrics.records.size())));

                // When no other key is open on this window, tracking stops until the next
                // markBaseline for it.
                if (samples.size() == 0) {
                    aggregator.remove(window);
                    windowSamples.remove(window);
                }

                return sample;
            }
        }

        return null;
    }

    /**
     * Fragments resolve to their host activity's window, or null when getActivity returns null;
     * any other type resolves to null.
     */
    private Window getWindow(Object source) {
        Window window = null;
        if (source instanceof Activity) {
            window = ((Activity) source).getWindow();
        } else if (source instanceof Fragment) {
            Fragment f = (Fragment) source;
            Activity a = f.getActivity();
            if (a != null) {
                window = a.getWindow();
            }
        } else if (source instanceof Window) {
            window = (Window) source;
        }

        return window;
    }

    /**
     * startIndex is the record count at baseline time, so the records from that index on belong to
     * this sample.
     */
    public class PageSnapshot {
        public final int startIndex;
        public final FrameDelta baseline;

        PageSnapshot(int startIndex, FrameDelta baseline) {
            this.startIndex = startIndex;
            this.baseline = baseline;
        }
    }

    public class FrameDelta {
        public final int frames;
        public final int duration;

        FrameDelta(int frames, int duration) {
            this.frames = frames;
            this.duration = duration;
        }
    }
}
