package com.zaltatro.android.gallery.data;

/**
 * The grid's first cell, which opens the camera instead of showing a picture. Its path is empty.
 */
public class CameraMediaItem extends MediaItem {

    public CameraMediaItem() {
        super(null, "", "", -1, -1, -1, -1);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
