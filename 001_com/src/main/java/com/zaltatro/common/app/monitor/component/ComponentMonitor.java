/*
 * Main-thread singleton that routes lifecycle event codes from components to one CompInfoProcessor
 * per component, kept in a SparseArray keyed by the component's hashCode, and drives page
 * frame-metrics sampling through a PageMetricsTracker. setCallback must run first: it installs the
 * callback passed to new processors and creates the tracker. Without it the metrics methods do
 * nothing and the tracker never sees events first.
 */
package com.zaltatro.common.app.monitor.component;

import android.util.Pair;
import android.util.SparseArray;
import android.view.Window;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.MonitorUtils;
import com.zaltatro.common.app.monitor.component.metrics.MetricsEntity;
import com.zaltatro.common.app.monitor.component.metrics.PageMetricsTracker;
import com.zaltatro.modulemonitor.FrameMetricsAggregator;

import java.util.List;

public class ComponentMonitor {
    /**
     * Set in every end code of CompInfoProcessor, so all end events count as skipped here.
     */
    private static final int FLAG_WHITE_LIST_SKIP = 0x40000000;

    private SparseArray<CompInfoProcessor> processors = new SparseArray<>();
    private static volatile ComponentMonitor instance;

    private CompInfoCallback callback;
    private PageMetricsTracker metrics;

    private ComponentMonitor() {
    }

    public static ComponentMonitor getInstance() {
        if (instance == null) {
            synchronized (ComponentMonitor.class) {
                if (instance == null) {
                    instance = new ComponentMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * An event the tracker claims goes no further. With no processor yet, an end event is dropped;
     * any other event creates one whose reset starts init timing only for INIT_START, and that
     * first event is not passed on to onEvent. Later events reach onEvent with no frame data.
     */
    public void dispatchEvent(Object component, boolean isSwitchColdPage, int event) {
        MonitorUtils.assertMainThread();
        String componentName = classNameOf(component);
        final int key = CompInfoProcessor.keyOf(component);
        if (metrics != null && this.metrics.onWindowEvent(component, event)) {
            return;
        }
        CompInfoProcessor processor = processors.get(key);
        if (processor == null) {
            if (isSkipped(event)) {
                return;
            }
            processor = CompInfoProcessor.obtain(event, componentName, callback);
            processors.put(key, processor);
        } else {
            if (isSkipped(event) && metrics != null) {
                processor.onEvent(event, isSwitchColdPage, null);
            } else {
                processor.onEvent(event, isSwitchColdPage, null);
            }
        }
    }

    /**
     * 开始采集帧率
     */
    public void startMetrics(final String pageName, final String tag) {
        // Window lookup and baseline marking run inside the tracker's execute; without setCallback
        // this is a no-op.
        if (metrics != null) {
            metrics.execute(new Runnable() {
                @Override
                public void run() {
                    Window window = metrics.findWindow(pageName);
                    metrics.markBaseline(window, tag);
                }
            });
        }
    }

    /**
     * Pairs with startMetrics through the same pageName and tag; a null sample means nothing is
     * reported to MonitorManager.
     */
    public void stopMetrics(final String pageName, final String tag) {
        if (metrics != null) {
            metrics.execute(new Runnable() {
                @Override
                public void run() {
                    Window window = metrics.findWindow(pageName);
                    Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> result =
                            metrics.collectSample(window, tag);
                    if (result != null) {
                        MonitorManager.getInstance()
                                .reportMetrics(MetricsEntity.fromSample(result));

                    }
                }
            });
        }
    }

    private String classNameOf(Object component) {
        return component.getClass().getName();
    }

    public List<String> getTrackedNames() {
        if (metrics != null) {
            return metrics.getPageNames();
        }
        return null;
    }

    /**
     * Returns the processor to the shared pool and drops the entry; an unknown component is a
     * no-op.
     */
    public void release(Object component) {
        MonitorUtils.assertMainThread();
        final int key = CompInfoProcessor.keyOf(component);
        CompInfoProcessor processor = processors.get(key);
        if (processor != null) {
            processor.recycle();
            processors.remove(key);
        }
    }

    /**
     * Each call builds a fresh tracker, discarding the previous one's state; processors created
     * earlier keep the callback they were given.
     */
    public void setCallback(CompInfoCallback callback) {
        this.callback = callback;
        metrics = new PageMetricsTracker();
    }

    /**
     * Entries are dropped without recycle, so their processors are not returned to the pool.
     */
    public void clearAll() {
        if (metrics != null) {
            metrics.clear();
        }
        processors.clear();
    }

    public interface CompInfoCallback {
        void onCompInfo(CompInfo compInfo);
    }

    private boolean isSkipped(int event) {
        return (event & FLAG_WHITE_LIST_SKIP) != 0;
    }
}
