/*
 * Keeps one process-wide PlayOptions object behind a lazily created singleton, so every caller
 * reads and overwrites the same device name, format type, sample rate and bits-per-sample values.
 * getInstance builds the instance under double-checked locking on the class. Both update methods
 * copy values field by field into the held object rather than replacing it, so a reference
 * returned by getCurrentPlayOptions keeps reflecting later updates.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.service.entity.PlayOptions;

public class AndroidPlayOptionCache {
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance
     * published by another thread.
     */
    private static volatile AndroidPlayOptionCache instance;
    private PlayOptions options;

    private AndroidPlayOptionCache() {
        this.options = new PlayOptions();
    }

    public static AndroidPlayOptionCache getInstance() {
        ErrorReporter.check();
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (AndroidPlayOptionCache.class) {
                if (instance == null) {
                    instance = new AndroidPlayOptionCache();
                }
            }
        }
        return instance;
    }

    public PlayOptions getCurrentPlayOptions() {
        return options;
    }

    public int getBitsPerSample() {
        return options.getBitsPerSample();
    }

    public String getDeviceName() {
        return options.getDeviceName();
    }

    public String getFormatType() {
        return options.getFormatType();
    }

    public int getSampleRate() {
        return options.getSampleRate();
    }

    public void updatePlayOptions(String deviceName, String formatType, int sampleRate, int bitsPerSample) {
        if (options != null) {
            options.setBitsPerSample(bitsPerSample);
            options.setSampleRate(sampleRate);
            options.setFormatType(formatType);
            options.setDeviceName(deviceName);
        }
    }

    /**
     * A null argument is ignored; the values are copied rather than the argument stored, so the
     * caller's later edits to its own object do not reach the cache.
     */
    public void updatePlayOptions(PlayOptions options) {
        if (options != null) {
            this.options.setBitsPerSample(options.getBitsPerSample());
            this.options.setSampleRate(options.getSampleRate());
            this.options.setFormatType(options.getFormatType());
            this.options.setDeviceName(options.getDeviceName());
        }
    }
}
