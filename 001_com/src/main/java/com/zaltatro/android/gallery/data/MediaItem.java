package com.zaltatro.android.gallery.data;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One picture or video of the device's media store, as the picker lists, selects and previews it.
 * Two items are the same when their paths are.
 */
public class MediaItem {
    private final Uri uri;
    private final String path;
    private final String mimeType;
    private final long size;
    private final int width;
    private final int height;
    private final long duration;

    public MediaItem(Uri uri, String path, String mimeType, long size, int width, int height, long duration) {
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public boolean isGif() {
        if (!TextUtils.isEmpty(mimeType)) {
            return "image/gif".equalsIgnoreCase(mimeType);
        }
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        return TextUtils.equals(path, ((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "MediaItem{path=" + path + ", mimeType=" + mimeType + "}";
    }
}
