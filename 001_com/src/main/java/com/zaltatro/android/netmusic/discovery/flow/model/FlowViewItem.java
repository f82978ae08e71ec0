/*
 * Ties an Android View to a title, a timestamp and a top/left position. The view is fixed after
 * construction and is read only through getView, while the other fields stay public and writable.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

import android.view.View;

public class FlowViewItem {
    private View view;
    public String title;
    public long timestamp;
    public int top;
    public int left;

    public FlowViewItem(View view, String title, long timestamp, int top, int left) {
        this.view = view;
        this.title = title;
        this.timestamp = timestamp;
        this.top = top;
        this.left = left;
    }

    public View getView() {
        return view;
    }
}
