/*
 * Measures frame rate by registering itself with the main thread's Choreographer again on every
 * frame. Each frame advances a window that, roughly once a second, reports average fps and frame
 * count to one listener. Each frame also goes to every registered FrameSample. Samples are added
 * under a key and read out once with takeStats, which removes them. The singleton must first be
 * touched on the main thread, because the constructor asserts that and binds to that thread's
 * Choreographer.
 */
package com.zaltatro.common.app.monitor.frame;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.zaltatro.common.app.monitor.MonitorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 帧率监控
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FrameMonitor implements Choreographer.FrameCallback {


    public interface FpsCallback {
        void onFrameStats(int fpsAvg, int frameCount);
    }


    private static class SingletonHolder {
        static final FrameMonitor INSTANCE = new FrameMonitor();
    }


    private Choreographer choreographer;
    private FpsCallback listener;
    /**
     * Zero means no frame has been seen yet; the first doFrame only records its time and starts
     * the window.
     */
    private long lastFrameTime = 0L;
    private int frameCount = 0;
    /**
     * Length of the reporting window; a report fires on the first frame whose gap from
     * lastFrameTime exceeds this.
     */
    private int intervalMs = 1000;
    private Map<String, FrameSample> sampleItems = new HashMap<>();


    FrameMonitor() {
        MonitorUtils.assertMainThread();
        choreographer = Choreographer.getInstance();
    }


    public static FrameMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void start() {
        choreographer.postFrameCallback(this);
    }


    public void stop() {
        choreographer.removeFrameCallback(this);
    }


    public void setListener(FpsCallback callback) {
        this.listener = callback;
    }


    public void registerSample(String key, FrameSample sampleItem) {
        if (key == null || sampleItem == null) {
            throw new NullPointerException("key or sampleItem cannot be null object");
        }
        sampleItems.put(key, sampleItem);
    }


    /**
     * Removes the sample stored under key, so a second call with the same key gets the default
     * {60, 0}. Otherwise it returns {average fps, drop count} and resets the sample.
     */
    public int[] takeStats(String key) {
        FrameSample frameSample = sampleItems.remove(key);
        if (frameSample == null) {
            return new int[]{60, 0};
        }
        int fpsAverage = frameSample.getAverageFps();
        int dropCount = frameSample.getDropCount();
        frameSample.reset();
        return new int[]{fpsAverage, dropCount};
    }


    @Override
    public void doFrame(long frameTimeNanos) {
        long frameTimeMillis = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
        System.currentTimeMillis();

        // Example: with a frame every 16 ms, the window closes on the 63rd frame, because 63 × 16
        // = 1008 exceeds 1000. That count of 63 is reported with the fps that
        // FrameSample.calculateFps derives from it and the 1008 ms.
        if (lastFrameTime > 0L) {
            long intervalCost = frameTimeMillis - lastFrameTime;
            frameCount++;
            if (intervalCost > intervalMs) {
                FpsCallback callback = listener;
                if (callback != null) {
                    callback.onFrameStats(FrameSample.calculateFps(frameCount, intervalCost), frameCount);
                }
                // The next window starts at this frame's time, so time beyond intervalMs is not
                // carried into it.
                lastFrameTime = frameTimeMillis;
                frameCount = 0;
            }
        } else {
            lastFrameTime = frameTimeMillis;
        }

        for (FrameSample sample : sampleItems.values()) {
            sample.countFrame();
            sample.onFrame(frameTimeMillis);
        }
        // A frame callback fires only once, so re-posting here is what keeps monitoring running;
        // stop() removes this pending callback.
        choreographer.postFrameCallback(this);
    }

}
