/*
 * Base fragment for a paged list. It owns a ListLoadingHelper that switches the list area between
 * loading, empty, failed and content states, and it manages two list footers: a spinner shown
 * while a later page loads, and an end-of-list view. Scrolling drives paging: onScroll uses
 * shouldLoadMore to detect the last rows, then calls onReachBottom unless a load is running, the
 * end has been reached or the network is down. Subclasses override the empty hooks such as
 * onReachBottom, onRefresh and onFirstLoad, and call loadData before fetching. page, loading and
 * noMoreData are the shared paging state that subclasses update.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.TabListView;
import com.zaltatro.android.netmusic.listing.ListLoadingHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.record.widget.RecordTagAlbumGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

public class ViperHiResTagListSubFragment extends DelegateFragment implements AbsListView.OnScrollListener, ScrollableHelper.ScrollableContainer {
    protected ListLoadingHelper listHelper;
    /**
     * 1-based number of the next page to request; while it is 1 the list is being filled from
     * scratch, which decides between the full-screen loading state and the footer spinner.
     */
    protected int page = 1;
    /**
     * True while a request is in flight; onScroll checks it so that repeated scroll events cannot
     * start a second load.
     */
    protected boolean loading = false;
    /**
     * Once set, onScroll stops calling onReachBottom until a subclass resets the flag.
     */
    protected boolean noMoreData = false;
    protected ViperHiResTagListFragment parentFragment;
    protected View loadingFooter;
    protected View progressFooter;
    /**
     * Last first-visible position seen by shouldLoadMore.
     */
    protected int firstVisibleItem;
    protected int lastItemCount;
    /**
     * End-of-list view built by createBottomFooter; it stays null until initFooter runs, which
     * updateViewMargin allows for.
     */
    private View bottomFooter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapter();
    }

    /**
     * Creating the helper in onViewCreated means it exists before subclass code that runs after
     * super. The refresh bar's click routes to onRefresh, which does nothing unless overridden.
     */
    protected void setupAdapter() {
        listHelper = new ListLoadingHelper(this);
        listHelper.getRefreshBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    protected void loadData() {
        // The first page replaces the whole list area with the helper's loading state; later pages
        // keep the loaded rows visible and show the footer spinner instead.
        if (page == 1) {
            showRefresh();
        } else {
            showLoadingFooter();
        }
    }

    public RecordTagAlbumGridView getGridView() {
        return listHelper != null ? ((RecordTagAlbumGridView) listHelper.getListView()) : null;
    }

    public void setParentFragment(ViperHiResTagListFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    protected void onReachBottom() {

    }

    public void onItemSelected(int index) {

    }

    public void onDataChanged() {

    }

    protected void onFirstLoad() {

    }

    public void onClearData() {

    }

    protected void loadMoreOrRefresh() {
        // With no page loaded yet, this goes through showContent, which puts the helper in its
        // failed state. On later pages showEmpty puts the helper in its content state, so earlier
        // rows stay visible.
        if (page == 1) {
            showContent();
        } else {
            showEmpty();
        }
    }

    protected void loadMoreOrShowEnd() {
        // On the first page showError puts the helper in its empty state; on later pages the rows
        // already loaded stay shown through showEmpty.
        if (page == 1) {
            showError();
        } else {
            showEmpty();
        }
    }

    protected void onRefresh() {

    }

    public void showContent() {
        if (listHelper != null) {
            listHelper.showFailed();
        }
    }

    public void showEmpty() {
        if (listHelper != null) {
            listHelper.showContent();
        }
    }

    public void showRefresh() {
        if (listHelper != null) {

            listHelper.showLoading();
        }
    }

    public void showError() {
        if (listHelper != null) {
            listHelper.showEmpty();
        }
    }

    public void onPageChanged(int page) {

    }

    public BaseAdapter getListAdapter() {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging starts only if the last rows are visible, the network is up, no request is
        // running and the end has not been reached.
        if (shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount, 0)) {
            if (hasNetwork(true) && !loading && !noMoreData) {
                onReachBottom();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    protected void initFooter() {
        // The footer is inflated without a parent, so its layout params are set by hand before it
        // is added to the list.
        loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);

        ListView.LayoutParams layoutParams = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingFooter.setLayoutParams(layoutParams);
        progressFooter = loadingFooter.findViewById(R.id.progress_footer);
        // While streaming with a non-empty playback queue, the spinner gets a 30dp bottom margin.
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
            LinearLayout progressFooter = loadingFooter.findViewById(R.id.progress_footer);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.bottomMargin = DisplayUtils.dp2px(30.0f);
            progressFooter.setLayoutParams(layoutParams2);
        }
        // Both footers are added and then removed right away, so the list starts with neither
        // footer showing; showLoadingFooter and showBottomFooter add them back when needed.
        // updateViewMargin needs bottomFooter, so it runs after createBottomFooter.
        createBottomFooter();
        listHelper.getListView().addFooterView(loadingFooter);
        listHelper.getListView().addFooterView(bottomFooter);
        hideLoadingFooter();
        hideBottomFooter();
        updateViewMargin();
        // Registering this fragment as the scroll listener is what enables paging driven by
        // onScroll. Like the footer calls above, it needs listHelper from setupAdapter.
        listHelper.getListView().setOnScrollListener(this);
    }

    private void createBottomFooter() {
        bottomFooter = ViperUtils.createEndOfListView(getContext());
    }


    protected boolean hasNetwork(boolean showToast) {
        return DisplayUtils.isNetworkConnected(getContext());
    }

    protected void showLoadingFooter() {
        // Removing before adding keeps a single copy of the footer and places it after any other
        // footer already attached.
        listHelper.getListView().removeFooterView(loadingFooter);
        listHelper.getListView().addFooterView(loadingFooter);
        // The spinner animation is started on the scanning image inside the progress footer.
        if (progressFooter != null) {
            progressFooter.setVisibility(View.VISIBLE);
            LoadingManager.getInstance()
                    .startLoading(progressFooter, R.id.scanning_img);
        }
    }

    protected void hideLoadingFooter() {
        listHelper.getListView().removeFooterView(loadingFooter);
    }

    protected void showBottomFooter() {
        listHelper.getListView().addFooterView(bottomFooter);
    }

    protected void hideBottomFooter() {
        listHelper.getListView().removeFooterView(bottomFooter);

    }

    public void onTouchMotion(MotionEvent ev, int from, int currentY, int distance) {

    }

    @Override
    public View getScrollableView() {
        return listHelper != null ? listHelper.getListView() : null;
    }

    public void onTabChanged(int currentIndex) {

    }

    public TabListView getTabListView() {
        // Returns null when the helper is missing or its list view is not a TabListView, instead
        // of failing a cast.
        return (listHelper != null && listHelper.getListView() instanceof TabListView) ? ((TabListView) listHelper.getListView()) : null;
    }

    /**
     * Returns true when the visible window reaches within offset rows of the last data row,
     * counting neither headers nor footers. Example: 22 items including 2 footers and no headers
     * gives a total of 20; a first visible position of 14 plus 7 visible rows is 21, above 20
     * minus offset 0, so the result is true if the last child exists. A list with no data rows
     * (total 0) never triggers a load.
     */
    protected boolean shouldLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int offset) {
        if (!(view instanceof ListView)) {
            return false;
        }
        this.firstVisibleItem = firstVisibleItem;
        ListView listView = (ListView) view;
        int total = totalItemCount - listView.getFooterViewsCount()
                - listView.getHeaderViewsCount();
        if (total > 0 && firstVisibleItem + visibleItemCount > total - offset) {
            // A null last child means the rows are not laid out yet, so no load starts.
            return view.getChildAt(view.getChildCount() - 1) != null;
        }
        return false;
    }

    @Override
    public void updateViewMargin() {
        // The end-of-list footer is 70dp tall while streaming with a non-empty queue and 60dp
        // otherwise; nothing is resized before initFooter creates it.
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
            if (bottomFooter != null) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(70.0f));
                bottomFooter.setLayoutParams(layoutParams);
            }
        } else {
            if (bottomFooter != null) {
                AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(60.0f));
                bottomFooter.setLayoutParams(layoutParams2);
            }
        }
    }
}
