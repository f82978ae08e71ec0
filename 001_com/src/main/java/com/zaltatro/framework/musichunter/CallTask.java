/*
 * Runnable that calls start on the AudioConfig captured at construction, each time it runs.
 */
package com.zaltatro.framework.musichunter;

class CallTask implements Runnable {
    final AudioConfig audioConfig;

    CallTask(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    @Override
    public void run() {
        audioConfig.start();
    }
}
