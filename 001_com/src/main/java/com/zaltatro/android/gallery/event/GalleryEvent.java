package com.zaltatro.android.gallery.event;

/**
 * The image picker's lifecycle, posted as it resumes, pauses and is destroyed.
 */
public class GalleryEvent {
    public boolean resumed;
    public boolean paused;
    public boolean destroyed;

    public GalleryEvent setResumed(boolean resumed) {
        this.resumed = resumed;
        return this;
    }

    public GalleryEvent setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public GalleryEvent setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
        return this;
    }
}
