/*
 * Called by StepDetector once per counted step, while it holds its listener lock.
 */
package com.zaltatro.android.netmusic.radio.runner.sensor;

/**
 * 步点数据监听器
 */
public interface StepListener {
    void onStep();
}
