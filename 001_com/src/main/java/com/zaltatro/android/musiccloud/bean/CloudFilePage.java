/*
 * Page of cloud files with its index and page count. files starts as an empty ArrayList, but
 * setFiles replaces it with the caller's list as given, which may be null, and getFiles hands out
 * that same list rather than a copy.
 */
package com.zaltatro.android.musiccloud.bean;

import java.util.ArrayList;

public class CloudFilePage {

    private int pageIndex;

    private int pageCount;

    private ArrayList<MusicCloudFile> files = new ArrayList<>();

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public ArrayList<MusicCloudFile> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<MusicCloudFile> files) {
        this.files = files;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
