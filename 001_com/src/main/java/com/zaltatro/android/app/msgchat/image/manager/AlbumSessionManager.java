package com.zaltatro.android.app.msgchat.image.manager;

import com.zaltatro.android.app.msgchat.image.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the album screen's preview over to the preview screen: the pictures, where to start, and how
 * the preview shows (one picture at a time, without the "original" toggle).
 */
public class AlbumSessionManager {
    private static final AlbumSessionManager INSTANCE = new AlbumSessionManager();

    private List<ImageItem> photos = new ArrayList<ImageItem>();
    private int currentIndex;
    private boolean originalHidden;
    private boolean singleSelectMode;

    public static AlbumSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPreviewImages(List<ImageItem> images) {
        photos = images == null ? new ArrayList<ImageItem>() : new ArrayList<ImageItem>(images);
        currentIndex = 0;
    }

    public synchronized List<ImageItem> getPhotos() {
        return photos;
    }

    public synchronized void setStartIndex(int index) {
        currentIndex = index;
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /** Whether the preview hides the "send original" toggle, as the album screen was asked. */
    public synchronized void setPreviewSelected(boolean hideOriginal) {
        originalHidden = hideOriginal;
    }

    public synchronized boolean isOriginalHidden() {
        return originalHidden;
    }

    public synchronized void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    public synchronized boolean isSingleSelectMode() {
        return singleSelectMode;
    }

    /** The preview has taken the pictures; the next preview starts anew. */
    public synchronized void clearSession() {
        photos = new ArrayList<ImageItem>();
        currentIndex = 0;
    }
}
