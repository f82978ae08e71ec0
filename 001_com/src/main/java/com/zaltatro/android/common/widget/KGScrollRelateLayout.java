package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The header above a page's lists that scrolls up with the list in front, by at most its limit
 * height, so that the rest of it (the tab bar) stays on screen. The lists start with a blank
 * header row as tall as this layout.
 */
public class KGScrollRelateLayout extends LinearLayout {

    private int limitHeight;
    private AbsListView listView;

    public KGScrollRelateLayout(Context context) {
        super(context);
    }

    public KGScrollRelateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
    }

    public int getLimmitHeight() {
        return limitHeight;
    }

    /** The list that drives the header from now on, as when the page switches tabs; the header follows it at once. */
    public void setListViewPositon(AbsListView listView) {
        this.listView = listView;
        followList(listView);
    }

    /**
     * Scrolls the header by how far the list has scrolled, up to the limit height. Scrolls of a
     * list other than the one set in front are left alone.
     */
    public void followList(AbsListView list) {
        if (list == null || (listView != null && list != listView)) {
            return;
        }
        int offset;
        View first = list.getChildAt(0);
        if (list.getFirstVisiblePosition() > 0) {
            offset = limitHeight;
        } else {
            offset = first == null ? 0 : -first.getTop();
        }
        scrollTo(0, Math.max(0, Math.min(offset, limitHeight)));
    }

    /** The same for a recycler view: the header scrolls by the list's scroll offset, up to the limit height. */
    public void followList(RecyclerView list) {
        if (list == null) {
            return;
        }
        scrollTo(0, Math.max(0, Math.min(list.computeVerticalScrollOffset(), limitHeight)));
    }
}
