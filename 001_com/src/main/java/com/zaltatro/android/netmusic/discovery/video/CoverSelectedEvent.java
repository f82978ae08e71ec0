package com.zaltatro.android.netmusic.discovery.video;

/** Posted when the cover page closes: whether a new cover frame was chosen. */
public class CoverSelectedEvent {

    private final boolean coverChanged;

    public CoverSelectedEvent(boolean coverChanged) {
        this.coverChanged = coverChanged;
    }

    public boolean isCoverChanged() {
        return coverChanged;
    }
}
