package com.zaltatro.android.gallery;

import com.zaltatro.android.gallery.callback.GalleryLimitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the gallery that is open: GalleryBuilder sets them when it starts the album
 * screen, and the album and preview screens read them. Until a builder has set them (or after the
 * process was restarted) they are not valid, and the screens close.
 */
public class GalleryConfig {

    /** The label of the confirm button when the builder gives none. */
    static final String DEFAULT_SEND_TEXT = "发送";

    private static final GalleryConfig INSTANCE = new GalleryConfig();

    private boolean valid;
    private boolean singleSelect;
    private int maxCount;
    private int minCount;
    private final List<String> mimeTypes = new ArrayList<String>();
    private final List<String> paths = new ArrayList<String>();
    private boolean showCamera;
    private boolean countMode;
    private boolean selectNoneVisible;
    private boolean cancelOnBack;
    private String sendText = DEFAULT_SEND_TEXT;
    private GridLayoutConfig gridConfig;
    private CustomAlbumViewHolder customViewHolder;
    private GalleryLimitCallback limitCallback;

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

    /** The options beyond set's; GalleryBuilder calls both before it starts the album screen. */
    synchronized void setOptions(int minCount, List<String> paths, boolean showCamera, boolean countMode,
                                 boolean selectNoneVisible, boolean cancelOnBack, String sendText,
                                 GridLayoutConfig gridConfig, CustomAlbumViewHolder customViewHolder,
                                 GalleryLimitCallback limitCallback) {
        this.minCount = minCount;
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
        this.showCamera = showCamera;
        this.countMode = countMode;
        this.selectNoneVisible = selectNoneVisible;
        this.cancelOnBack = cancelOnBack;
        this.sendText = sendText == null ? DEFAULT_SEND_TEXT : sendText;
        this.gridConfig = gridConfig;
        this.customViewHolder = customViewHolder;
        this.limitCallback = limitCallback;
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

    /** The fewest pictures the user may confirm; 0 for no minimum. */
    public synchronized int getMinCount() {
        return minCount;
    }

    /** The MIME types that the album lists; empty for every picture. */
    public synchronized List<String> getMimeTypes() {
        return new ArrayList<String>(mimeTypes);
    }

    /** The paths of the pictures that start out picked. */
    public synchronized List<String> getPaths() {
        return new ArrayList<String>(paths);
    }

    /** Whether the grid starts with a cell that takes a new photo. */
    public synchronized boolean showCamera() {
        return showCamera;
    }

    /**
     * Whether the confirm button shows "text (picked/max)" and stays disabled while nothing is
     * picked.
     */
    public synchronized boolean isCountMode() {
        return countMode;
    }

    /** Whether the bottom bar offers "select none" in place of "preview". */
    public synchronized boolean isSelectNoneVisible() {
        return selectNoneVisible;
    }

    /** Whether back on the preview screen drops the picks made there (else it keeps them). */
    public synchronized boolean shouldCancelOnBack() {
        return cancelOnBack;
    }

    /** The label of the confirm button. */
    public synchronized String getSendText() {
        return sendText;
    }

    /** The grid layout; null keeps the layout's own. */
    public synchronized GridLayoutConfig getGridConfig() {
        return gridConfig;
    }

    public synchronized CustomAlbumViewHolder getCustomViewHolder() {
        return customViewHolder;
    }

    public synchronized GalleryLimitCallback getLimitCallback() {
        return limitCallback;
    }
}
