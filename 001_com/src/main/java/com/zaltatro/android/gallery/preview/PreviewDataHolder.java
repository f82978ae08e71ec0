package com.zaltatro.android.gallery.preview;

import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaSelection;

import java.util.List;

/**
 * Hands the album screen's items, start index and selection to the preview screen, which takes
 * them once and clears the holder.
 */
public class PreviewDataHolder {
    private static final PreviewDataHolder INSTANCE = new PreviewDataHolder();

    private List<MediaItem> items;
    private int currentIndex;
    private MediaSelection selection;

    public static PreviewDataHolder getInstance() {
        return INSTANCE;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public MediaSelection getSelection() {
        return selection;
    }

    public void setSelection(MediaSelection selection) {
        this.selection = selection;
    }

    public void clear() {
        items = null;
        currentIndex = 0;
        selection = null;
    }
}
