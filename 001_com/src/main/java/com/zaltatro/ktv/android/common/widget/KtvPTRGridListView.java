package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltatro.common.widget.listview.extra.PullToRefreshAdapterViewBase;
import com.zaltatro.ktv.android.common.widget.listview.KtvGridListView;

/**
 * A pull-to-refresh KtvGridListView. With load-more enabled, reaching the last row asks the
 * refresh listener for the next page (onPullUpToRefresh), also when pulling itself is off, and
 * shows a loading footer until the page arrives; loadFinish(true) says no page is left.
 */
public class KtvPTRGridListView extends PullToRefreshAdapterViewBase<KtvGridListView> {

    private boolean loadMoreEnable;
    /** True once loadFinish said that the last page is shown. */
    private boolean allLoaded;
    private OnRefreshListener2<KtvGridListView> refreshListener;
    private TextView footLoading;

    public KtvPTRGridListView(Context context) {
        super(context);
        init();
    }

    public KtvPTRGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        footLoading = new TextView(getContext());
        footLoading.setText("正在加载...");
        footLoading.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footLoading.setPadding(0, padding, 0, padding);
        footLoading.setVisibility(View.GONE);
        getRefreshableView().addFooterView(footLoading, null, false);
        setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadMoreEnable && !allLoaded && refreshListener != null) {
                    footLoading.setVisibility(View.VISIBLE);
                    refreshListener.onPullUpToRefresh(KtvPTRGridListView.this);
                }
            }
        });
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected KtvGridListView createRefreshableView(Context context, AttributeSet attrs) {
        KtvGridListView listView = new KtvGridListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener2<KtvGridListView> listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void hiddenFootLoading() {
        footLoading.setVisibility(View.GONE);
    }

    /** Ends a page load: allLoaded stops further load-more requests until a later false. */
    public void loadFinish(boolean allLoaded) {
        this.allLoaded = allLoaded;
        hiddenFootLoading();
    }

    /**
     * Display mode 1 shows the adapter's items three to a row (the opus grid); any other mode
     * one to a row.
     */
    public void setAdapterByDisPlayMode(ListAdapter adapter, int displayMode) {
        KtvGridListView listView = getRefreshableView();
        listView.setNumColumns(displayMode == 1 ? 3 : 1);
        listView.setGridAdapter(adapter, "KtvPTRGridListView");
    }
}
