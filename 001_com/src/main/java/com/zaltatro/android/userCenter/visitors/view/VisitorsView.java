package com.zaltatro.android.userCenter.visitors.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The visitors page: its list, the loading, empty and failed states, and the buttons that load
 * again.
 */
public interface VisitorsView {

    void setAdapter(BaseAdapter adapter);

    void setOnRefreshClickListener(View.OnClickListener listener);

    void setOnRetryClickListener(View.OnClickListener listener);

    void setOnScrollListener(AbsListView.OnScrollListener listener);

    void showLoading();

    void showList();

    void showEmpty();

    /** The first page couldn't be loaded. */
    void showError();
}
