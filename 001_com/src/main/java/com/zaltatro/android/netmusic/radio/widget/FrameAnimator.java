/*
 * Runs a fixed-length tween by reposting one Runnable on a Handler about every 16 ms, either for
 * the single-value fields or for a name-keyed set of AnimatedProperty objects. start derives the
 * frame count from duration and a per-frame step for each value. Each tick adds the step, calls
 * the listener, and schedules the next tick. stop cancels the pending tick, resets the counters
 * and drops the property set, so setProperties must be called again before each multi-property
 * start.
 */
package com.zaltatro.android.netmusic.radio.widget;

import android.os.Handler;

import java.util.HashMap;

/**
 * 动画
 */
public class FrameAnimator {
    // 单属性动画参数
    private float startValue; // 起始
    private float endValue; // 终点值
    private float currentValue; // 当前属性运行值
    private float step; // 每帧变化的值，总值除以总帧数
    // 多属性参数
    private HashMap<String, AnimatedProperty> properties;

    private long duration = 3000;           // 动画总时间，播放速度=totalFrames/duration
    private long frameCount = 0;            // 当前帧数
    private long totalFrames;               // 总帧数
    private boolean running = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the animator, so
     * every frame and listener call runs on that thread.
     */
    private Handler handler = new Handler();

    private UpdateListener listener;

    /**
     * 动画刷新监听接口
     */
    public interface UpdateListener {
        public void onUpdate(FrameAnimator animator);
    }

    public FrameAnimator() {
    }

    /**
     * 构造多属性动画实例化
     * @param properties
     */
    public void setProperties(AnimatedProperty... properties) {
        if (this.properties == null) {
            this.properties = new HashMap<String, AnimatedProperty>(properties.length);
        }
        this.properties.clear();
        for (AnimatedProperty animatedProperty : properties) {
            this.properties.put(animatedProperty.getName(), animatedProperty);
        }
    }

    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };

    private void nextFrame() {
        // The listener fires once for each frameCount from 0 through totalFrames - 1. The following
        // tick then calls stop().
        if (!running || frameCount >= totalFrames) {
            stop();
            return;
        }

        if (properties == null) {
            // 单属性动画
            currentValue += step;
            if (listener != null) {
                listener.onUpdate(FrameAnimator.this);
            }
            frameCount++;
            // 一帧时间16毫秒
            handler.removeCallbacks(frameTask);
            // Removing first keeps at most one frame task queued.
            handler.postDelayed(frameTask, 16);
        } else {
            // 多属性动画
            for (AnimatedProperty property : properties.values()) {
                property.setCurrentValue(property.getCurrentValue() + property.getStep());
            }
            if (listener != null) {
                listener.onUpdate(FrameAnimator.this);
            }
            frameCount++;
            // 一帧时间16毫秒
            handler.removeCallbacks(frameTask);
            handler.postDelayed(frameTask, 16);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            // Integer division: the default 3000 ms gives 187 frames, and a 0-to-100 value then
            // steps by 100 / 187, about 0.535, per frame.
            totalFrames = duration / 16;    // 总的帧数
            if (properties == null) {
                // 单属性动画
                // 一帧时间16毫秒
                step = (endValue - startValue) / totalFrames;
                handler.post(frameTask);
            } else {
                // 多属性动画
                for (AnimatedProperty property : properties.values()) {
                    // 一帧变化值
                    property.setStep((property.getEndValue() - property.getStartValue()) / totalFrames);
                }
                handler.post(frameTask);
            }
        }
    }

    public void stop() {
        if (running) {
            handler.removeCallbacks(frameTask);
            running = false;
            // Resetting here means a later start replays from startValue instead of continuing.
            currentValue = startValue;
            frameCount = 0;
            if (properties != null) {
                properties.clear();
                // Clearing and nulling the map returns the animator to single-value mode.
                properties = null;
            }
        }
    }

    /**
     * 设置动画总时间
     * @param duration
     */
    public void setDuration(long duration) {
        // Keeps totalFrames = duration / 16 at least 1, so start never divides the range by zero
        // frames.
        if (duration < 16) { // 最小时间16毫秒
            duration = 16;
        }
        this.duration = duration;
    }

    /**
     * 获取当前属性的运行值
     * @param propertyName
     */
    public float getValue(String propertyName) {
        AnimatedProperty property = properties.get(propertyName);
        if (property != null) {
            return property.getCurrentValue();
        }
        // An unknown property name yields 0.
        return 0;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

}
