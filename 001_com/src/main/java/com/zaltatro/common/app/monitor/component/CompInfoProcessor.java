/*
 * Times four kinds of span for one component (init, frame, touch and page), each opened by a start
 * event code and closed by its end code, and hands each finished span to the callback as a
 * CompInfo. Start events stamp SystemClock.elapsedRealtime, and frame, touch and page starts also
 * register a FrameSample snapshot with FrameMonitor under a span-specific key. End events take
 * those stats back and clear the start time, so a zero start time means the span is idle.
 * Instances live in a static pool: obtain reuses or builds one, reset assigns fresh keys, and
 * recycle clears state and returns it.
 */
package com.zaltatro.common.app.monitor.component;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.common.app.monitor.MonitorUtils;
import com.zaltatro.common.app.monitor.component.metrics.PageMetricsTracker;
import com.zaltatro.common.app.monitor.frame.FrameMonitor;
import com.zaltatro.common.app.monitor.frame.FrameSample;
import com.zaltatro.modulemonitor.FrameMetricsAggregator;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class CompInfoProcessor {
    /**
     * Each end code is its start code with bit 0x40000000 set (1 and 0x40000001, 3 and 0x40000003,
     * 16 and 0x40000010, 32 and 0x40000020), the same bit ComponentMonitor treats as its skip
     * flag.
     */
    static final int INIT_START = 1;
    static final int FRAME_START = 3;
    static final int TOUCH_START = 16;
    static final int PAGE_START = 32;
    static final int INIT_END = 0x40000001;
    static final int FRAME_END = 0x40000003;
    static final int TOUCH_END = 0x40000010;
    static final int PAGE_END = 0x40000020;

    private static final int TYPE_INIT_SPEED = 1;
    private static final int TYPE_FRAME_SPEED = 2;
    private static final int TYPE_TOUCH_FRAME_SPEED = 3;
    private static final int TYPE_PAGE_FRAME_SPEED = 4;

    /**
     * Cap in milliseconds on the duration a frame report may claim; longer spans are scaled down
     * in reportFrame.
     */
    private static final int TIME_INTERVAL = 10000;
    private static final int DEFAULT_TIME_SPEED = 10;

    private long initStartMs = 0;
    private long frameStartMs = 0;
    private long touchStartMs = 0;
    private long pageStartMs = 0;
    private String componentName;

    private boolean released = false;

    /**
     * All four keys share one random UUID per reset and differ only by suffix, so spans of one
     * processor never collide in FrameMonitor and a reused processor never meets its previous
     * keys.
     */
    private String initKey;
    private String frameKey;
    private String touchKey;

    private String pageKey;

    private ComponentMonitor.CompInfoCallback listener;

    /**
     * Shared by every instance and not synchronized; ComponentMonitor asserts the main thread
     * before it calls obtain or recycle.
     */
    private static final Queue<CompInfoProcessor> pool = new ArrayDeque<>();

    private CompInfoProcessor(int event, String name, ComponentMonitor.CompInfoCallback callback) {
        reset(event, name, callback);
    }

    /**
     * Start times are not cleared here: a new instance starts at zero and a pooled one was zeroed
     * by recycle. Init timing begins only when the first event is INIT_START; any other first
     * event is logged and leaves every span idle.
     */
    private void reset(int event, String name, ComponentMonitor.CompInfoCallback callback) {
        this.listener = callback;
        componentName = name;
        this.released = false;

        // 初始化 key
        String baseKey = UUID.randomUUID().toString();
        this.initKey = baseKey + "1";
        this.frameKey = baseKey + "2";
        this.touchKey = baseKey + "3";
        this.pageKey = baseKey + "4";

        if (INIT_START != event) {
            Log.e("zlx_monitor", "CompInfoProcessor#init the state was not equals INIT_START");
            return;
        }

        beginInit();
    }

    static CompInfoProcessor obtain(int event, String name, ComponentMonitor.CompInfoCallback callback) {
        CompInfoProcessor processor = pool.poll();
        if (null == processor) {
            processor = new CompInfoProcessor(event, name, callback);
        } else {
            processor.reset(event, name, callback);
        }
        return processor;
    }

    static int keyOf(Object object) {
        return object.hashCode();
    }

    /**
     * Codes 2 and 0x40000002 are accepted and ignored; any code not listed throws
     * IllegalArgumentException, so callers must pass only these values.
     */
    void onEvent(int event, boolean isSwitchColdPage, Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> frameInfo) {
        switch (event) {
            case INIT_START:
                beginInit();
                break;
            case FRAME_START:
                beginFrame();
                break;
            case PAGE_START:
                beginPage();
                break;
            case TOUCH_START:
                beginTouch();
                break;
            case INIT_END:
                reportInit(frameInfo);
                break;
            case FRAME_END:
                reportFrame(frameInfo);
                break;
            case PAGE_END:
                reportPage(isSwitchColdPage, frameInfo);
                break;
            case TOUCH_END:
                reportTouch(frameInfo);
                break;
            // 无需处理的事件
            case 2:
            case 0x40000002:
                break;
            default:
                throw new IllegalArgumentException("not support now");
        }
    }

    /**
     * Only a started page span reports: value is the frame count and duration the frame time from
     * takeStats, state the elapsed milliseconds, flag 1 for a cold-page switch. Clearing the start
     * makes a repeated PAGE_END a no-op.
     */
    private void reportPage(boolean isSwitchColdPage, Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> frameInfo) {
        if (pageStartMs > 0) {
            int[] pageFrameWithTime = FrameMonitor.getInstance().takeStats(pageKey);
            CompInfo pageInfo = new CompInfo();
            pageInfo.setComponentName(componentName);
            pageInfo.setType(TYPE_PAGE_FRAME_SPEED);
            pageInfo.setValue(pageFrameWithTime[0]);
            pageInfo.setDuration(pageFrameWithTime[1]);
            pageInfo.setTimestamp(System.currentTimeMillis());
            pageInfo.setState(elapsedSince(pageStartMs));
            pageInfo.setTag("test");

            pageInfo.setFlag(isSwitchColdPage ? 1 : 0);

            listener.onCompInfo(pageInfo);
            pageStartMs = 0;
        }
    }

    /**
     * Idempotent: a second PAGE_START while a page span runs keeps the first start time and
     * sample.
     */
    private void beginPage() {
        if (pageStartMs == 0) {
            pageStartMs = SystemClock.elapsedRealtime();
            FrameMonitor.getInstance().registerSample(pageKey, FrameSample.snapshot());
        }
    }

    private void reportTouch(Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> frameInfo) {
        if (touchStartMs > 0) {
            int[] touchFrameWithTime = FrameMonitor.getInstance().takeStats(touchKey);
            // 此处确保有数据才上报
            if (touchFrameWithTime[0] == 0) {
                // The start is still cleared, so the next TOUCH_START opens a fresh span without
                // tripping the assertion in beginTouch.
                touchStartMs = 0;
                return;
            }

            CompInfo touchInfo = new CompInfo();
            touchInfo.setComponentName(componentName);
            touchInfo.setType(TYPE_TOUCH_FRAME_SPEED);
            touchInfo.setValue(touchFrameWithTime[0]);
            touchInfo.setTimestamp(System.currentTimeMillis());
            touchInfo.setDuration(touchFrameWithTime[1]);
            touchInfo.setTag("test");

            touchInfo.setState(elapsedSince(touchStartMs));
            touchInfo.setFlag(0);
            listener.onCompInfo(touchInfo);

            touchStartMs = 0;
        }
    }

    /**
     * Unlike page and frame, a repeated start is not ignored: it fails the assertion, then
     * restarts timing and registers a new sample under the same key.
     */
    private void beginTouch() {
        if (touchStartMs != 0) {
            MonitorUtils.assertFail("touchRecord has been init");
            touchStartMs = 0;
        }
        touchStartMs = SystemClock.elapsedRealtime();
        FrameMonitor.getInstance().registerSample(touchKey, FrameSample.snapshot());
    }

    private void reportFrame(Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> frameInfo) {
        if (frameStartMs > 0) {
            //帧数
            int[] frameWithTime = FrameMonitor.getInstance().takeStats(frameKey);
            CompInfo frameInfoData = new CompInfo();
            int duration = elapsedSince(frameStartMs);
            int frameCount = frameWithTime[0];
            int frameTime = frameWithTime[1];

            // 超过上限时按比例缩放
            if (duration > TIME_INTERVAL) {
                // Example: a 20000 ms span with 3000 ms of frame time becomes 3000 / 20000 * 10000
                // = 1500 ms over 10000 ms; the frame count itself is left unscaled.
                frameTime = (int) ((float) frameTime / (float) duration * (float) TIME_INTERVAL);
                duration = TIME_INTERVAL;
            }

            frameInfoData.setComponentName(componentName);
            frameInfoData.setType(TYPE_FRAME_SPEED);
            frameInfoData.setValue(frameCount);
            frameInfoData.setDuration(frameTime);
            frameInfoData.setTag("test");

            frameInfoData.setTimestamp(System.currentTimeMillis());
            frameInfoData.setState(duration);
            frameInfoData.setFlag(0);
            listener.onCompInfo(frameInfoData);

            frameStartMs = 0;
        }
    }

    private void beginFrame() {
        if (frameStartMs == 0) {
            frameStartMs = SystemClock.elapsedRealtime();
            FrameMonitor.getInstance().registerSample(frameKey, FrameSample.snapshot());
        }
    }

    /**
     * Skipped once recycled. No frame stats are taken: value is the constant 60, duration 0, and
     * state carries the init time in milliseconds.
     */
    private void reportInit(Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> frameInfo) {
        if (released) {
            return;
        }
        if (initStartMs > 0) {
            CompInfo initInfo = new CompInfo();
            initInfo.setComponentName(componentName);
            initInfo.setType(TYPE_INIT_SPEED);
            initInfo.setValue(60);
            initInfo.setTimestamp(System.currentTimeMillis());
            initInfo.setDuration(0);
            initInfo.setTag("test");

            initInfo.setState(elapsedSince(initStartMs));
            initInfo.setFlag(0);
            listener.onCompInfo(initInfo);

            initStartMs = 0;
        }
    }

    /**
     * Reached from reset and from INIT_START; a second start without INIT_END fails the assertion
     * and restarts timing.
     */
    private void beginInit() {
        if (initStartMs != 0) {
            initStartMs = 0;
            MonitorUtils.assertFail("initRecord has been init");
        }
        initStartMs = SystemClock.elapsedRealtime();
    }

    private int elapsedSince(long since) {
        return (int) (SystemClock.elapsedRealtime() - since);
    }

    /**
     * After this the instance sits in the pool and may be handed to another component by obtain,
     * so the caller must drop its reference.
     */
    public void recycle() {
        listener = null;
        released = true;
        initStartMs = 0;
        frameStartMs = 0;
        touchStartMs = 0;
        pageStartMs = 0;
        initKey = null;
        frameKey = null;
        touchKey = null;
        pageKey = null;
        componentName = null;
        pool.offer(this);
    }
}
