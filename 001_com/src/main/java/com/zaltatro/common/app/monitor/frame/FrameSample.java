package com.zaltatro.common.app.monitor.frame;

/**
 * Counts the frames drawn while one page or touch is measured: FrameMonitor feeds it every frame
 * from the moment it is registered, and takeStats reads its average frame rate and the frames it
 * dropped against a 60 fps display.
 */
public class FrameSample {
    private static final int MAX_FPS = 60;
    private static final float FRAME_INTERVAL_MS = 1000f / MAX_FPS;

    private long firstFrameTime;
    private long lastFrameTime;
    private int frameCount;
    private int dropCount;

    /** A new sample that counts from the next frame on. */
    public static FrameSample snapshot() {
        return new FrameSample();
    }

    /** Frames per second over an interval, at most 60. */
    public static int calculateFps(int frameCount, long intervalMs) {
        if (intervalMs <= 0) {
            return MAX_FPS;
        }
        return (int) Math.min(MAX_FPS, Math.round(frameCount * 1000.0 / intervalMs));
    }

    public void countFrame() {
        frameCount++;
    }

    /**
     * Notes a frame drawn at frameTimeMillis; each whole frame interval skipped since the last
     * frame counts as a dropped frame.
     */
    public void onFrame(long frameTimeMillis) {
        if (lastFrameTime > 0) {
            int skipped = (int) ((frameTimeMillis - lastFrameTime) / FRAME_INTERVAL_MS) - 1;
            if (skipped > 0) {
                dropCount += skipped;
            }
        } else {
            firstFrameTime = frameTimeMillis;
        }
        lastFrameTime = frameTimeMillis;
    }

    /** The average frame rate between the first and the last frame; 60 before two frames came. */
    public int getAverageFps() {
        return calculateFps(frameCount - 1, lastFrameTime - firstFrameTime);
    }

    public int getDropCount() {
        return dropCount;
    }

    public void reset() {
        firstFrameTime = 0;
        lastFrameTime = 0;
        frameCount = 0;
        dropCount = 0;
    }
}
