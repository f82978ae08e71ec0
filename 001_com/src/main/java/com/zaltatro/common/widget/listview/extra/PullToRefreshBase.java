package com.zaltatro.common.widget.listview.extra;

public abstract class PullToRefreshBase<T extends android.view.View> extends android.widget.LinearLayout {
    public PullToRefreshBase(android.content.Context c) { super(c); }
}
