/*
 * Wraps a LinearLayout as a horizontal row for an AbsListView: it lays children side by side,
 * fills the list's width, wraps its height, and is stored as the container's tag.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.widget.AbsListView;
import android.widget.LinearLayout;

public class HorizontalRowHolder {
    //水平排列单元的行容器
    public LinearLayout container;

    public HorizontalRowHolder(LinearLayout viewGroup) {
        this.container = viewGroup;
        this.container.setTag(this);

        container.setOrientation(LinearLayout.HORIZONTAL);

        AbsListView.LayoutParams absListViewLp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(absListViewLp);
    }
}
