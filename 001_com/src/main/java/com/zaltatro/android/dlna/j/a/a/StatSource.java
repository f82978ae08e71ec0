package com.zaltatro.android.dlna.j.a.a;

/**
 * Where a DLNA statistics report comes from: its source type and whether the music was local.
 */
public class StatSource {

    private final int sourceType;
    private final boolean local;

    public StatSource(int sourceType, boolean local) {
        this.sourceType = sourceType;
        this.local = local;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isLocal() {
        return local;
    }
}
