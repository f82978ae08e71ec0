/*
 * Keeps the ten latest distance and time readings, newest at index 0, and logs the whole array
 * through a new RunLogReporter whenever a reading is smaller than the one before it. The
 * background flag is passed through to that reporter.
 */
package com.zaltatro.android.netmusic.radio.runner.log;

import android.content.Context;

import java.util.Arrays;

public class MovementRecorder {
    private final Context context;
    public int[] distances;
    public long[] times;
    private final boolean background;

    public MovementRecorder(Context context, boolean background) {
        this.context = context;
        //缓存最近10个距离、时间
        this.distances = new int[10];
        this.times = new long[10];
        this.background = background;
    }

    /**
     * 接收距离参数(km)
     */
    public void addDistance(double distance) {
        // Kilometres are stored as truncated metres: 1.2345 becomes 1234.
        int distanceInt = (int) (distance * 1000);
        pushDistance(distanceInt);
    }

    private void pushDistance(int distanceInt) {
        // Shifts every entry one slot toward the end, dropping the oldest. Until ten values arrive
        // the tail holds zeros, so the very first value logs only if it is negative.
        System.arraycopy(distances, 0, distances, 1, distances.length - 1);
        distances[0] = distanceInt;
        // 新值小于上一个值时，触发记录
        if (distances[0] < distances[1]) {
            logDistance();
        }
    }

    private void logDistance() {
        new RunLogReporter(context, background).appendInfo(" //距离：" + Arrays.toString(distances)).getConfigValue();
    }

    /**
     * 接收时间参数
     */
    public void addTime(long time) {
        time = time / 1000;
        pushTime(time);
    }

    private void pushTime(long time) {
        System.arraycopy(times, 0, times, 1, times.length - 1);
        times[0] = time;
        // 新值小于上一个值时，触发记录
        if (times[0] < times[1]) {
            logTime();
        }
    }

    private void logTime() {
        new RunLogReporter(context, background).appendInfo(" //时间：" + Arrays.toString(times)).getConfigValue();
    }
}
