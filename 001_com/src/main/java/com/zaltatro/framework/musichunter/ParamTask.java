/*
 * Runnable that passes the type, keepAlive and force values captured at construction to
 * AudioConfig.applyParams when it runs.
 */
package com.zaltatro.framework.musichunter;

class ParamTask implements Runnable {
    final AudioConfig audioConfig;
    final int type;
    final boolean keepAlive;
    final boolean force;

    ParamTask(AudioConfig audioConfig, int type, boolean keepAlive, boolean force) {
        this.audioConfig = audioConfig;
        this.type = type;
        this.keepAlive = keepAlive;
        this.force = force;
    }

    @Override
    public void run() {
        audioConfig.applyParams(type, keepAlive, force);
    }
}
