package com.zaltatro.android.common.entity;

/**
 * One row of a list that shows two kinds of items: type 0 points at index in the first list (songs),
 * any other type at index in the second (chorus works).
 */
public class ListItem {
    private final int type;
    private final int index;

    public ListItem(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
