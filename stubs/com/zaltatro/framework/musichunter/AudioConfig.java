// Stand-in for the recognition SDK's recorder set-up (the microphone session its engine makes
// fingerprints from): like the MusicHunter stand-in, no recorder is opened here, so start() only
// marks the set-up as started and nothing is recorded.
package com.zaltatro.framework.musichunter;

class AudioConfig {

    /** The rate (Hz) fingerprints are made at: 8 kHz, 16-bit mono (8 * 1000 * 2 bytes a second). */
    static final int sampleRate = 8000;

    private int recordType;
    private boolean keepAlive;
    private boolean force;
    private boolean started;

    /** The record type (RecordType), whether the session is kept open, and whether to restart it. */
    void applyParams(int type, boolean keepAlive, boolean force) {
        this.recordType = type;
        this.keepAlive = keepAlive;
        this.force = force;
    }

    void start() {
        started = true;
    }
}
