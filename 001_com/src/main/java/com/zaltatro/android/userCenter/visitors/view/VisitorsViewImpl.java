package com.zaltatro.android.userCenter.visitors.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.viper.R;

/**
 * VisitorsView over the kg_user_visitors_layout views.
 */
public class VisitorsViewImpl implements VisitorsView {
    private final ListView listView;
    private final View loadingView;
    private final View emptyView;
    private final View errorView;
    private final View retryButton;

    public VisitorsViewImpl(View root) {
        listView = (ListView) root.findViewById(android.R.id.list);
        loadingView = root.findViewById(R.id.loading_bar);
        emptyView = root.findViewById(R.id.common_empty);
        errorView = root.findViewById(R.id.refresh_bar);
        retryButton = root.findViewById(R.id.btn_refresh);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setOnRefreshClickListener(View.OnClickListener listener) {
        emptyView.setOnClickListener(listener);
    }

    @Override
    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    @Override
    public void showLoading() {
        show(loadingView);
    }

    @Override
    public void showList() {
        show(listView);
    }

    @Override
    public void showEmpty() {
        show(emptyView);
    }

    @Override
    public void showError() {
        show(errorView);
    }

    private void show(View shown) {
        for (View view : new View[]{listView, loadingView, emptyView, errorView}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }
}
