package com.zaltatro.common.filemanager.entity;

/**
 * Where a ringtone's file stands, as the file manager finds it: the engine's id of its download,
 * whether the file is already at path (true) or still being fetched (false), and the path. The
 * empty info means nothing was found.
 */
public class RingToneInfo {
    private long engineId;
    private boolean ready;
    private String path;

    public RingToneInfo() {
    }

    public RingToneInfo(long engineId, boolean ready) {
        this.engineId = engineId;
        this.ready = ready;
    }

    public RingToneInfo(long engineId, boolean ready, String path) {
        this(engineId, ready);
        this.path = path;
    }
}
