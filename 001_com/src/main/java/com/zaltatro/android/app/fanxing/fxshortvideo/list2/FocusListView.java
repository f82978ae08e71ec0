package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

/**
 * What the focus-list models report to: a section of the list changed. Sections: 1 followed
 * live rooms, 2 short videos, 3 recommended rooms.
 */
public interface FocusListView {
    void notifyChanged(int section);
}
