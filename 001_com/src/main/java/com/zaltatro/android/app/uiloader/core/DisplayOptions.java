package com.zaltatro.android.app.uiloader.core;

/** How the engine keeps a loaded image: cacheOnDisk stores a downloaded image in the disk cache. */
public class DisplayOptions {

    private final boolean cacheOnDisk;

    public DisplayOptions(boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }
}
