package com.zaltatro.common.filemanager.downloadengine.http;

import android.os.SystemClock;

/**
 * Measures one download's speed in bytes per second: the average since start, and the current
 * speed over the bytes added between two ticks. stop and finish end the timing, so the average
 * stays fixed afterwards.
 */
public class SpeedMeter {
    private long startTime;
    private long endTime;
    private boolean running;
    private long totalBytes;
    private long windowStart;
    private long windowBytes;
    private long currentSpeed;

    public synchronized void start() {
        startTime = windowStart = SystemClock.elapsedRealtime();
        endTime = 0;
        totalBytes = windowBytes = currentSpeed = 0;
        running = true;
    }

    public synchronized void add(int bytes) {
        totalBytes += bytes;
        windowBytes += bytes;
    }

    /** Takes the speed over the bytes added since the last tick, once a second has passed. */
    public synchronized void tick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - windowStart;
        if (elapsed >= 1000) {
            currentSpeed = windowBytes * 1000 / elapsed;
            windowStart = now;
            windowBytes = 0;
        }
    }

    public synchronized void stop() {
        if (running) {
            endTime = SystemClock.elapsedRealtime();
            running = false;
        }
        currentSpeed = 0;
    }

    /** Ends the timing with a last tick, so the current speed covers the final bytes. */
    public synchronized void finish() {
        long now = SystemClock.elapsedRealtime();
        if (now > windowStart && windowBytes > 0) {
            currentSpeed = windowBytes * 1000 / (now - windowStart);
        }
        if (running) {
            endTime = now;
            running = false;
        }
    }

    public synchronized long getAverageSpeed() {
        long elapsed = (running ? SystemClock.elapsedRealtime() : endTime) - startTime;
        return elapsed <= 0 ? 0 : totalBytes * 1000 / elapsed;
    }

    public synchronized long getCurrentSpeed() {
        return currentSpeed;
    }

    /** The milliseconds from start to now, or to the end once timing stopped. */
    public synchronized long getElapsedMillis() {
        long elapsed = (running ? SystemClock.elapsedRealtime() : endTime) - startTime;
        return Math.max(0, elapsed);
    }

    public synchronized long getTotalBytes() {
        return totalBytes;
    }
}
