/*
 * Stores an int index given at construction and returns it through getIndex.
 */
package com.zaltatro.common.filemanager.service.util;

public class IndexHolder {

    private int index = 0;

    private int pendingCount = 0;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
