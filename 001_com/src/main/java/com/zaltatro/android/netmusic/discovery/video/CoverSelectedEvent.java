package com.zaltatro.android.netmusic.discovery.video;

/**
 * Posted when the cover page closes (whether a new cover frame was chosen) or the tag page closes
 * (false: the publish page rebuilds its tags from the lists that page wrote).
 */
public class CoverSelectedEvent {

    private final boolean coverChanged;

    public CoverSelectedEvent(boolean coverChanged) {
        this.coverChanged = coverChanged;
    }

    public boolean isCoverChanged() {
        return coverChanged;
    }
}
