package com.zaltatro.android.app.eq.event;

/**
 * A download of an effect list: state 0 asks for the item at a position to be downloaded, -1
 * reports progress, 1 completion and 2 an error of the download with the given key (its address).
 */
public class ViperDownloadEvent {

    private String downloadKey;
    private int downloadState;
    private int position;
    private String errorStr;
    private final int category;
    private final int sort;

    /** Asks for the item at the position of the list of this category and sort. */
    public ViperDownloadEvent(int category, int position, int downloadState, int sort) {
        this.category = category;
        this.position = position;
        this.downloadState = downloadState;
        this.sort = sort;
    }

    /** Progress (state -1) of the download with this key. */
    public ViperDownloadEvent(String downloadKey, int downloadState, int progress, int category, int sort) {
        this(downloadKey, downloadState, category, sort);
    }

    public ViperDownloadEvent(String downloadKey, int downloadState, int category, int sort) {
        this.downloadKey = downloadKey;
        this.downloadState = downloadState;
        this.category = category;
        this.sort = sort;
    }

    /** An error (state 2) with the text to show. */
    public ViperDownloadEvent(String downloadKey, int downloadState, String errorStr, int category, int sort) {
        this(downloadKey, downloadState, category, sort);
        this.errorStr = errorStr;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getPosition() {
        return position;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public int getCategory() {
        return category;
    }

    public int getSort() {
        return sort;
    }
}
