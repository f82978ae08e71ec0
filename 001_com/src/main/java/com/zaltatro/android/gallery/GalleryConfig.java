package com.zaltatro.android.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the gallery that is open: GalleryBuilder sets them when it starts the album
 * screen, and the album and preview screens read them. Until a builder has set them (or after the
 * process was restarted) they are not valid, and the screens close.
 */
public class GalleryConfig {

    private static final GalleryConfig INSTANCE = new GalleryConfig();

    private boolean valid;
    private boolean singleSelect;
    private int maxCount;
    private final List<String> mimeTypes = new ArrayList<String>();

    public static GalleryConfig getInstance() {
        return INSTANCE;
    }

    synchronized void set(boolean singleSelect, int maxCount, List<String> mimeTypes) {
        this.singleSelect = singleSelect;
        this.maxCount = maxCount;
        this.mimeTypes.clear();
        this.mimeTypes.addAll(mimeTypes);
        this.valid = true;
    }

    public synchronized boolean isValid() {
        return valid;
    }

    public synchronized boolean isSingleSelect() {
        return singleSelect;
    }

    public synchronized int getMaxCount() {
        return maxCount;
    }

    /** The MIME types that the album lists; empty for every picture. */
    public synchronized List<String> getMimeTypes() {
        return new ArrayList<String>(mimeTypes);
    }
}
