package com.zaltatro.framework.service.module;

/**
 * An optional extension of the playback service that clients start and stop (startExtension /
 * stopExtension); it only tracks whether it runs.
 */
public class PlaybackExtension {

    private volatile boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
